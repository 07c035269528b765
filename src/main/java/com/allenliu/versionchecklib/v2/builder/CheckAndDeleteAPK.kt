/*
 * Deletes the APK at the builder's download path when AppUtils.checkAPKIsExists returns false for
 * it. As a function object it is invoked directly with a DownloadBuilder, and any exception is
 * printed and swallowed.
 */
package com.allenliu.versionchecklib.v2.builder

import com.allenliu.versionchecklib.R
import com.allenliu.versionchecklib.utils.ALog
import com.allenliu.versionchecklib.utils.AppUtils

import java.io.File

/**
 * 检测是否有本地apk需要删除,如果有则清理
 *
 */
 object CheckAndDeleteAPK : (DownloadBuilder) -> Unit {
    override fun invoke(self: DownloadBuilder) {
        try {
            // The directory and the package-named file name from the string resource are joined
            // with no separator, so downloadAPKPath must already end with one.
            val latestApk = with(self) { downloadAPKPath + BuilderManager.context.getString(R.string.versionchecklib_download_apkname, BuilderManager.context.packageName)}
            val isAPKOfCurrentVersion = AppUtils.checkAPKIsExists(BuilderManager.context, latestApk)
            if (!isAPKOfCurrentVersion) {
                ALog.e("删除本地apk")
                    File(latestApk).delete()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
