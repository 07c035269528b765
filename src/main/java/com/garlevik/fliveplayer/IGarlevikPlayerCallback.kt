/*
 * Listener for player events. Every method defaults to doing nothing, so implementers override
 * only the events they need.
 */
package com.garlevik.fliveplayer

interface IGarlevikPlayerCallback {

    fun onMessage(message: String) { }

    fun onFpsCallback(frame: Int) { }

    fun onVideoSizeChanged(width: Int, height: Int) {}

    fun onPlayerError(code: Int, message: String) { }
}
