package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bratetor.common.ext.keepScreenOn
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import org.bratetor.common.util.formatDate
import org.bratetor.common.util.getNowMills

// This file shows part of the PreviewActivity class: the recording indicator, the
// lifecycle and player handling, the surface callbacks and the player error retry.
// The members used here, declared elsewhere in the class, are:
//   private fun getPreviewViewModel(): PreviewViewModel
//   private fun getPlayer(): GarlevikPlayer
//   @Composable fun PreviewView()
//   @Composable private fun BottomMenus(modifier: Modifier, ...)
//   @Composable fun RightMenuView(modifier: Modifier, ...)
//   @Composable fun RightMainMenuView(modifier: Modifier, ...)
//   private fun stopRecord()
//   @Composable fun CloseButton(function: () -> Unit, ...)
//   @Composable fun PseudoColorButton(i: Int, i1: Int, function: () -> Unit, ...)
//   @Composable fun PseudoColorSubmenu(modifier: Modifier, ...)
//   @Composable fun CameraModeSubmenu(modifier: Modifier, ...)
//   @Composable fun ImagingSubmenu(modifier: Modifier, ...)
//   @Composable fun ImagingChoices(modifier: Modifier, ...)
//   @Composable fun LabelSlider(i: Int, i1: Int, i2: Int, i3: Int, i4: Int, modifier: Modifier, function: (Float) -> Unit, ...)
//   @Composable fun RtspView(modifier: Modifier, ...)
class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback,
    IGarlevikPlayerCallback {
    private var url = ""
    private var reconnectJob: Job? = null
    var surfaceInitialized = false

    companion object {
        const val TAG = "PreviewActivity"
    }

    @Composable
    fun RecordingView(modifier: Modifier = Modifier) {
        Row(
            modifier = modifier.offset(10.dp, 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // remember keeps the blink state across recompositions.
            val alpha = remember { mutableStateOf(1f) }
            // Keyed on Unit, the loop starts once when the view enters composition and is
            // cancelled when it leaves. Toggling every 500 ms gives one on/off cycle per second.
            LaunchedEffect(key1 = Unit) {
                // blink the recording indicator
                while (true) {
                    delay(500)
                    alpha.value = if (alpha.value == 1f) 0f else 1f
                }
            }
            Icon(
                imageVector = Icons.Outlined.RadioButtonChecked,
                contentDescription = "",
                modifier = Modifier.width(10.dp).alpha(alpha.value),
                tint = Color.Red
            )
            Text(text = "REC", color = Color.Red, fontSize = 10.sp)
        }
    }

    @Composable
    fun DefaultPreviewView() {
        PreviewView()
    }

    override fun onStop() {
        this.keepScreenOn(false)
        super.onStop()
    }

    override fun onResume() {
        // The screen is held on from onResume until onStop.
        this.keepScreenOn(true)
        startPlayer()
        super.onResume()
    }

    override fun onDestroy() {
        // During a configuration change the player is neither stopped nor destroyed; only the
        // callback is set to null, so player events are not delivered to this instance while it is
        // torn down.
        if (isChangingConfigurations) {
            DLog.e(simpleClassName(), "rotate skip....")
            getPlayer().setPlayerCallback(null)
        } else {
            stopPlayer()
            getPlayer().destroyPlayer()
            DLog.e(simpleClassName(), "@@@@@@@ onDestroy, stop and destroy player!!!")
        }
        super.onDestroy()
    }

    /**
     * Starts playback when a stream url is set.
     */
    internal fun startPlayer() {
        // With an empty url nothing is played, so resuming before a url is set does nothing.
        if (url.isNotEmpty()) {
            getPlayer().play()
        }
    }

    private fun stopPlayer() {
        DLog.e(simpleClassName(), "################### stop player ###################")
        // Recording is ended first, while the stream is still running, before the player itself
        // stops.
        if (getPlayer().isRecording()) {
            stopRecord()
        }
        getPlayer().stop()
    }

    fun createSurface(): SurfaceView {
        return SurfaceView(this).also {
            // The activity is registered as the holder callback, so the surface lifecycle drives
            // the player.
            it.holder.addCallback(this)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        DLog.e(TAG, "surfaceCreated!")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        DLog.e(TAG, "surfaceChanged! format: ${format}, width: $width, height: $height")
        // The player gets the surface here rather than in surfaceCreated. surfaceChanged always
        // follows surfaceCreated, with the size known, and can fire again when the size changes.
        if (!surfaceInitialized) {
            getPlayer().surfaceInit(holder.surface)
            getPlayer().play()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        DLog.e(TAG, "surfaceDestroyed: $holder")
        // The surface is no longer valid once this callback returns, so the player must release it
        // here.
        getPlayer().surfaceFinalize()
    }

    override fun onMessage(message: String) {}

    override fun onPlayerError(code: Int, message: String) {
        val msg =
            "${formatDate(getNowMills())} 发生错误！code = $code, message: $message"
        // Cancelling any pending retry keeps at most one retry queued. Errors that keep arriving
        // within 1000 ms keep pushing it back.
        reconnectJob?.cancel()
        // retry playback after a short delay
        reconnectJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(1000)
            DLog.e(this.simpleClassName(), "retry play……")
            getPlayer().play()
        }
    }

    /**
     * video resolution change
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        DLog.e(simpleClassName(), "video size change: ${width} x $height")
        getPreviewViewModel().updatePreviewSize(width, height)
    }

    override fun onFpsCallback(frame: Int) {}
}
