/*
 * Asks the cloud service for the latest app version and shows an update dialog when it is newer
 * than the installed one. checkVersion does the lookup inside withIO, with the language taken from
 * the device locale. A non-null reply sets the shared companion flag, so later calls return at
 * once. The reply is then passed to requestVersion, which compares dotted version numbers and
 * builds the dialog on the UI thread.
 */
package com.lordabex.lordabex.android

import android.app.Activity
import com.lordabex.lordabex.CloudService
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.util.withIO
import com.lordabex.lordabex.model.AppVersion
import com.lordabex.lordabex.model.Language
import com.king.app.dialog.AppDialog
import com.king.app.dialog.AppDialogConfig
import com.king.app.updater.AppUpdater
import java.util.Locale
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import org.bratetor.common.util.getAppVersion

class VersionChecker {
    companion object {
        /**
         * This flag is set only after a non-null reply, so an empty lookup lets the next call try
         * again.
         */
        private var isVersionChecked = false

        fun checkVersion(activity: Activity) {
            if (!AppConfig.needCheckVersion || isVersionChecked)
                return

            withIO {
                // Any language code starting with zh maps to Chinese, and every other code maps to
                // English.
                val lang = Locale.getDefault().language.lowercase().let {
                    if (it.startsWith("zh")) Language.Zh else Language.En
                }
                val version = CloudService.current.checkAppVersion(AppConfig.currentProduct, lang)
                DLog.e(simpleClassName(), "checkVersion: $version")

                if (version != null) {
                    isVersionChecked = true
                    requestVersion(activity, version)
                }
            }
        }

        private fun requestVersion(activity: Activity, version: AppVersion) {
            val versionName = getAppVersion(activity)
            DLog.e(simpleClassName(), "app version: $versionName")
            // Compared number by number, so 0.95.10 is newer than 0.95.9.
            val offered = version.version.split(".").map { it.toIntOrNull() ?: 0 }
            val installed = versionName.split(".").map { it.toIntOrNull() ?: 0 }
            // Missing parts count as 0, and the first part that differs decides the result. For
            // example, offered 1.2 against installed 1.1.9 gives the differences 0, 1 and -9, so
            // the first non-zero value is 1, which is positive. Equal versions give 0, and no
            // dialog is shown.
            val difference = (0 until maxOf(offered.size, installed.size))
                .map { offered.getOrElse(it) { 0 } - installed.getOrElse(it) { 0 } }
                .firstOrNull { it != 0 } ?: 0
            if (difference > 0) {
                // The dialog is built on the UI thread because this method is reached from inside
                // the withIO block.
                activity.runOnUiThread {
                    AppDialogConfig(activity).apply {
                        setTitle(activity.resources.getString(R.string.found_new_version) + ": " + version.version)
                        setContent(version.description)
                        setConfirm(activity.resources.getString(R.string.update))
                        setCancel(activity.resources.getString(R.string.cancel))
                        // Confirming passes the offered URL to AppUpdater and starts it, then
                        // dismisses the dialog.
                        setOnClickConfirm {
                            AppUpdater.Builder(activity)
                                .setUrl(version.url)
                                .build()
                                .start()
                            AppDialog.INSTANCE.dismissDialog()
                        }
                        AppDialog.INSTANCE.showDialog(activity, this)
                    }
                }
            }
        }
    }
}
