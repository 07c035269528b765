// Stand-in for CheckVersionLib's BuilderManager (com.allenliu.versionchecklib), which no registry
// here serves: the context the builder works in.
package com.allenliu.versionchecklib.v2.builder

import android.content.Context

object BuilderManager {
    lateinit var context: Context
}
