// Stand-in for CheckVersionLib's ALog (com.allenliu.versionchecklib), which no registry here
// serves.
package com.allenliu.versionchecklib.utils

import android.util.Log

object ALog {
    @JvmStatic
    fun e(msg: String) {
        Log.e("ALog", msg)
    }
}
