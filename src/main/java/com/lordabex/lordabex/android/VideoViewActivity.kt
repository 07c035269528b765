/*
 * Plays one media file in a Compose activity by hosting a GSY video player view. onCreate reads
 * the "media" extra, turns it into a Uri with AppConfig.fileUri, and composes VideoPlayView.
 * VideoPlayView builds the player once, starts playback and stores it in videoView, so the
 * activity's lifecycle and back callbacks can pause, resume or detach it. The playback position
 * and the playing flag survive recreation through rememberSaveable. All videos are released when
 * the composition is disposed.
 */
package com.lordabex.lordabex.android

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.lordabex.lordabex.android.config.AppConfig
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class VideoViewActivity : ComponentActivity() {

    lateinit var videoPath: String
    lateinit var videoUri: Uri

    private var videoView: StandardGSYVideoPlayer? = null

    companion object {
        init {
            // The companion object is initialized no later than onCreate, so the Exo2 backend is
            // already set when the player below is built.
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "media" extra is required: if it is missing, the !! throws and the activity fails
        // before any content is set.
        videoPath = intent.getStringExtra("media")!!
        videoUri = AppConfig.fileUri(this, videoPath)
        setContent {
            MyApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    VideoPlayView()
                }
            }
        }
    }

    @Composable
    fun VideoPlayView() {
        val context = LocalContext.current
        val isVideoPlaying = rememberSaveable {
            mutableStateOf(true)
        }
        // The position is read from the live player when the instance state is saved, which
        // comes before the composition is disposed.
        val videoPosition = rememberSaveable(
            saver = Saver<MutableState<Long>, Long>({ videoView?.currentPositionWhenPlaying ?: it.value }, { mutableStateOf(it) })
        ) {
            // Zero means play from the start. If 15000 is saved and restored, the update block
            // seeks to 15000 and starts playback again.
            mutableStateOf(0L)
        }
        // remember keeps one player per composition. Until this block runs, videoView is null, so
        // the lifecycle calls below do nothing.
        val videoPlayView = remember {
            StandardGSYVideoPlayer(context).apply {
                DLog.e(simpleClassName(), "play video uri: $videoUri , file://${videoPath}")
                setUp(videoUri.toString(), true, "")
                fullscreenButton.visibility = View.GONE //隐藏全屏按钮
                backButton.setOnClickListener {
                    this@VideoViewActivity.onBackPressed()
                }

                videoView = this
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            AndroidView(
                factory = {
                    videoPlayView.startPlayLogic()
                    videoPlayView
                },
                modifier = Modifier.fillMaxSize()
            ) {
                // The update block runs on first composition and again whenever a state it reads
                // changes. Only a positive restored position triggers a seek and restart.
                if (videoPosition.value > 0) {
                    videoPlayView.setSeekOnStart(videoPosition.value)
                    videoPlayView.startPlayLogic()
                }
                if (isVideoPlaying.value) {
                    videoPlayView.onVideoResume()
                } else {
                    videoPlayView.onVideoPause()
                }
            }
            // Keyed on Unit, so the effect is set up only once. On dispose it releases every GSY
            // video globally, not just this view.
            DisposableEffect(Unit) {
                onDispose {
                    GSYVideoManager.releaseAllVideos()
                }
            }
        }

    }

    @Composable
    fun DefaultVideoPlayView() {
        VideoPlayView()
    }

    fun close() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        videoView?.onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        videoView?.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The player's callback is cleared before the activity finishes, so no further player
        // events reach it during teardown.
        videoView?.setVideoAllCallBack(null)
        super.onBackPressed()
    }
}
