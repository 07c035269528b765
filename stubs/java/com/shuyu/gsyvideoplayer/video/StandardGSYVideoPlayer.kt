// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer), which no
// registry here serves: a frame with a back button and a full-screen button over a platform
// android.widget.VideoView, which does the playing.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.VideoView
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * Plays through a platform VideoView. Unlike GSYVideoPlayer, setUp here ignores cacheWithPlay and
 * title and always returns true, and the callback given to setVideoAllCallBack is stored but never
 * called.
 */
class StandardGSYVideoPlayer(context: Context) : FrameLayout(context) {
    private val platformView = VideoView(context)
    val backButton = Button(context).apply { text = "Back" }
    val fullscreenButton = Button(context).apply { text = "Full screen" }
    var url: String? = null
        private set
    private var seekOnStart = 0L
    private var callBack: Any? = null

    init {
        addView(platformView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(backButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setUp(url: String, cacheWithPlay: Boolean, title: String): Boolean {
        this.url = url
        platformView.setVideoURI(Uri.parse(url))
        GSYVideoManager.players.add(this)
        return true
    }

    fun setSeekOnStart(position: Long) {
        seekOnStart = position
    }

    fun startPlayLogic() {
        if (seekOnStart > 0) platformView.seekTo(seekOnStart.toInt())
        platformView.start()
    }

    fun onVideoPause() = platformView.pause()

    fun onVideoResume() {
        if (!platformView.isPlaying) platformView.start()
    }

    val currentPositionWhenPlaying: Long
        get() = platformView.currentPosition.toLong()

    fun setVideoAllCallBack(callBack: Any?) {
        this.callBack = callBack
    }

    internal fun release() {
        platformView.stopPlayback()
        GSYVideoManager.players.remove(this)
    }
}
