// Stand-in for CheckVersionLib's DownloadBuilder (com.allenliu.versionchecklib), which no registry
// here serves: where the update apk is downloaded to.
package com.allenliu.versionchecklib.v2.builder

class DownloadBuilder(var downloadAPKPath: String)
