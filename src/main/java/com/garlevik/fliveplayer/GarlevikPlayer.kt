/*
 * Wraps a native GStreamer-based player behind Kotlin methods. Control, recording and snapshot
 * calls forward straight to external functions. setMessage, onFps, onPlayerError and
 * onVideoSizeChanged pass events on to the one registered IGarlevikPlayerCallback, and do nothing
 * while none is set. Loading the class loads both native libraries. boot then initializes
 * GStreamer and the native class, in that order.
 */
package com.garlevik.fliveplayer

import android.content.Context
import android.util.Log
import android.view.Surface

import org.freedesktop.gstreamer.GStreamer

/**
 * Instance methods reach native-side state through nativeCustomData, so each object is handled
 * separately by the native functions.
 */
class GarlevikPlayer {

    fun onGStreamerInitialized() {
        Log.d(TAG, "onGStreamerInitialized: gstreamer initialized")
    }

    fun setMessage(message: String) {
        playerCallback?.onMessage(message)
    }

    fun onFps(frame: Int) {
        playerCallback?.onFpsCallback(frame)
    }

    fun onPlayerError(code: Int, message: String) {
        playerCallback?.onPlayerError(code, message)
    }
    fun play() {
        nativePlay()
    }
    fun stop() {
        nativeStop()
    }
    fun pause() {
        nativePause()
    }
    fun restart() {
        nativeRestart()
    }

    fun initPlayer() {
        nativeInit()
    }

    fun destroyPlayer() {
        nativeFinalize()
    }

    fun surfaceInit(surface: Surface) {
        nativeSurfaceInit(surface)
    }

    fun surfaceFinalize() {
        nativeSurfaceFinalize()
    }

    /**
     * Replaces any earlier callback; passing null makes every relaying method a no-op.
     */
    fun setPlayerCallback(callback: IGarlevikPlayerCallback?) {
        playerCallback = callback
    }

    fun startRecord(path: String) {
        nativeStartRecord(path)
    }

    fun stopRecord() {
        nativeStopRecord()
    }

    fun takePhoto(path: String) {
        nativeTakePhoto(path)
    }

    fun onVideoParsedData(data: ByteArray) {
        Log.e(TAG, "===> onVideoParsedData")

    }

    fun onVideoDecodedData(data: ByteArray) {
        Log.e(TAG, "===> onVideoDecodedData")
    }

    fun onVideoSizeChanged(width: Int, height: Int)
    {
        Log.e(TAG, "onVideoSizeChanged! width: $width, height: $height")
        playerCallback?.onVideoSizeChanged(width, height)
    }

    fun isRecording(): Boolean {
        return nativeIsRecording()
    }

    fun isPlaying(): Boolean {
        return nativeIsPlaying()
    }

    private external fun stringFromJNI(): String

    private external fun nativeIsRecording(): Boolean

    private external fun nativeIsPlaying(): Boolean

    /**
     * Each assignment is pushed to native code, with null sent as an empty string. A null path
     * also stops playback.
     */
    var videoPath: String? = null
        set(p) {
            field = p
            nativeSetVideoUrl(p ?: "")
            if (p == null) {
                nativeStop()
            }
        }


    /**
     * Null until setPlayerCallback is called; the safe calls in the relaying methods drop any
     * event that arrives earlier.
     */
    private var playerCallback: IGarlevikPlayerCallback? = null

    private external fun nativeInit()
    private external fun nativeFinalize()
    private external fun nativePlay()
    private external fun nativeStop()
    private external fun nativePause()
    private external fun nativeRestart()

    /**
     * Declared with Any, so surfaceInit passes its Surface through untyped.
     */
    private external fun nativeSurfaceInit(surface: Any)
    private external fun nativeSurfaceFinalize()
    private external fun nativeSetVideoUrl(url: String)

    private external fun nativeStartRecord(path: String)
    private external fun nativeStopRecord()

    private external fun nativeTakePhoto(path: String)

    // Holds native-side state; accessed from native code
    private var nativeCustomData: Long = 0

    companion object {
        const val TAG = "GarlevikPlayer"
        fun boot(context: Context) {
            Log.e(TAG, "garlevik player boot! init gstreamer")
            // GStreamer has to be initialized before the native class init
            GStreamer.init(context)
            // The Boolean result of the native class init is ignored here.
            nativeClassInit()

        }
        @JvmStatic
        external fun nativeClassInit(): Boolean

        /**
         * Runs when GarlevikPlayer is first loaded, so the libraries are present before any native
         * call. gstreamer_android is loaded before fliveplayer.
         */
        init {
            Log.e(TAG, "garlevik player init, load gstreamer lib...")
            System.loadLibrary("gstreamer_android")
            System.loadLibrary("fliveplayer")
        }
    }
}
