package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class PreviewActivity : ComponentActivity(), IGarlevikPlayerCallback,
    SurfaceHolder.Callback {
    private var isLandscape: Boolean = false

    @Composable
    fun RtspView(modifier: Modifier = Modifier) {
        val model: PreviewViewModel = viewModel()
        val previewViewUiState by model.uiState.collectAsState()

        val sf = previewViewUiState.previewSize

        // Landscape fills the height and portrait fills the width. The aspect ratio below then
        // works out the other side.
        val heightModifier = if (isLandscape) {
            modifier.fillMaxHeight()
        } else {
            modifier.fillMaxWidth()
        }

        val player = rememberPlayer()

        Box(modifier = Modifier
            .fillMaxSize()
            .fillMaxHeight()
        ) {
            Box(modifier = heightModifier
                .background(Color.Yellow)
                .aspectRatio(sf.width / sf.height)
            ) {
                AndroidView(
                    factory = {
                        player
                    },
                    modifier = Modifier
                        .background(Color.Red)
                        .fillMaxSize(),
                )
                // Declared after the AndroidView, so the recording mark draws on top of the video.
                if (previewViewUiState.isRecording) {
                    RecordingView(Modifier.align(Alignment.TopStart))
                }
            }
            // Placed in the outer box, so the flash covers the whole screen, not just the video
            // area.
            if (previewViewUiState.isSnapshotting) {
                // 闪屏
                FlashView()
            }
        }
    }

    private fun refreshRtsp() {
        DLog.e(simpleClassName(),"refreshRtsp~~~~~")
        stopPlayer()
        // The one-second wait runs in a coroutine so the main thread is not held while the stopped
        // player winds down.
        GlobalScope.launch(Dispatchers.IO) {
            delay(1000L)   //非阻塞延时
            // Starting the player switches back to the main thread after the wait.
            withContext(Dispatchers.Main){
                startPlayer1()
            }
        }
    }

    @Composable
    fun FlashView() {
        Box(modifier = Modifier
            .background(Color.White)
            .alpha(0.2f)
            .fillMaxSize()) {
        }
    }

    companion object
}
