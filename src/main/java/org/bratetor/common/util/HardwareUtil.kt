package org.bratetor.common.util

import android.content.Context
import android.media.MediaPlayer
import android.os.Vibrator

/**
 * 控制手机震动
 */
fun Context.vibrate(duration: Long = 1000) {
    // Does nothing if no vibrator service is available. Duration is in milliseconds.
    val v: Vibrator? = (this.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
    v?.vibrate(duration)
}

/**
 * 播放声音
 */
fun Context.playSound(res: Int) {
    // Each player is released once its sound has played.
    MediaPlayer.create(this, res).apply { setOnCompletionListener { it.release() } }.start()
}
