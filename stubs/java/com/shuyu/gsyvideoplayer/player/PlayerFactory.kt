// Stand-in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer), which no registry here
// serves: it keeps the chosen engine type.
package com.shuyu.gsyvideoplayer.player

object PlayerFactory {
    var playManager: Class<*>? = null
        private set

    @JvmStatic
    fun setPlayManager(manager: Class<*>) {
        playManager = manager
    }
}
