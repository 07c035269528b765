// Stand-in for GStreamer's Android Java glue (org.freedesktop.gstreamer), which no registry here
// serves. The native GStreamer libraries are not here either, so there is nothing to initialise.
package org.freedesktop.gstreamer

import android.content.Context

object GStreamer {
    @JvmStatic
    fun init(context: Context) {
    }
}
