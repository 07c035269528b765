package com.lordabex.lordabex.android

import android.content.res.Configuration
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.garlevik.fliveplayer.GarlevikPlayer
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.android.model.DeviceModel
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.ui.theme.LordabexTheme
import com.lordabex.lordabex.android.util.TextureViewRecorder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

/**
 * Registers itself as the player's callback in onCreate; the surface and player callback overrides
 * live in the rest of this class.
 */
class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {
    companion object {
        const val TAG = "PreviewActivity"
    }

    private val previewViewModel: PreviewViewModel by viewModels()

    private var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Read from the view model's current UI state on every access, so it follows whichever player
     * that state holds.
     */
    private val player: GarlevikPlayer
        get() = previewViewModel.uiState.value.player
    private var surfaceView: SurfaceView? = null
    private var surfaceInitialized = false
    /**
     * Collects the RxJava subscriptions made in onCreate.
     */
    private val disposeBag = CompositeDisposable()

    private var url = ""

    private var recorder: TextureViewRecorder? = null

    private var fontColor = Color.White
    private var rightMenuBgColor = Color(0xFF1F3246)
    /**
     * Same RGB as the right menu colour, with alpha 0xCC (204 of 255, about 80% opaque).
     */
    private var bottomSubMenuBgColor = Color(0xCC1F3246)
    private val rightMenuSize = 30
    private val rightMenuWidth = 100
    private val transparent = Color.Transparent
    private val bottomSubMenuHeight = 100

    private var slowOffset: Int = 100


    private var slowNumber = 0

    private val countMaxTime = 3000L


    // 慢放最大次数
    private val slowMaxTime = 45

    private var lastTime: Long = 0L

    private var startCountTime: Long = 0L

    private var reconnectJob: Job? = null

    val shouldComp = 1


    private var isLandscape: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the player rejects the callback, the message is shown and the activity finishes; the
        // early return skips the subscriptions and setContent below.
        try {
            player.setPlayerCallback(this)
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // These resource colours replace the defaults above whenever onCreate gets past the
        // callback check.
        fontColor = Color(resources.getColor(R.color.primary_font_color))
        rightMenuBgColor = Color(resources.getColor(R.color.right_menu_bg_color))
        bottomSubMenuBgColor = Color(resources.getColor(R.color.submenu_bg_color))
        // 监听连接
        DeviceModel.current.onConnection.subscribe({
            if (it) {
                DLog.e(
                    simpleClassName(),
                    "connection changed: ${DeviceService.rtspUrl}"
                )
                if (url != DeviceService.rtspUrl) {
                }
            }
        }, {
            // The error is only logged; under RxJava rules this subscription receives nothing
            // after an error.
            DLog.e(simpleClassName(), "preview on connect error: ${it.message}")
        }).disposedWith(disposeBag)
        // 设备类型变更

        DeviceModel.current.onProductType.subscribe({
            previewViewModel.updateProduct(it)
        }, {
            DLog.e(simpleClassName(), "listen device desc error: ${it.message}")
        }).disposedWith(disposeBag)

        // 横竖屏切换
        orientation = resources.configuration.orientation
        // Computed once from the configuration at creation time.
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE


        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
        setContent {
            LordabexTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    PreviewView()
                }
            }
        }
    }

    private val interactionSource = MutableInteractionSource()

}
