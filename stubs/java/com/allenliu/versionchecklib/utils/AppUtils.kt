// Stand-in for CheckVersionLib's AppUtils (com.allenliu.versionchecklib), which no registry here
// serves.
package com.allenliu.versionchecklib.utils

import android.content.Context
import android.content.pm.PackageInfo
import java.io.File

object AppUtils {
    /**
     * True when the apk at path exists and is this app at another version code than the installed
     * one: an update still to install.
     */
    @JvmStatic
    fun checkAPKIsExists(context: Context, path: String): Boolean {
        if (!File(path).exists()) return false
        val apk = context.packageManager.getPackageArchiveInfo(path, 0) ?: return false
        val installed = context.packageManager.getPackageInfo(context.packageName, 0)
        return apk.packageName == context.packageName && versionCode(apk) != versionCode(installed)
    }

    @Suppress("DEPRECATION")
    private fun versionCode(info: PackageInfo): Long = info.versionCode.toLong()
}
