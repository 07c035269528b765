/*
 * Shows the live RTSP video from the connected device in a SurfaceView inside a Compose screen,
 * with menus for pseudo colour, photo or record mode, capture, and zoom, contrast and brightness
 * sliders. Device events from DeviceModel.current reach the activity through RxJava subscriptions:
 * a new stream url is stored and given to the player, and product changes go to PreviewViewModel.
 * The composables read the view model's uiState and call its methods, while capture and record
 * taps also drive the player directly. The player is held in the view model's state, so it
 * outlives the activity on rotation. The activity registers itself as both the player callback and
 * the surface callback, so video sizes, errors and surface events come back here. Playback needs a
 * surface, which the player receives in surfaceChanged, and a non-empty url before startPlayer
 * will play.
 */
package com.lordabex.lordabex.android

import android.content.res.Configuration
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material.icons.outlined.VideoSettings
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.GarlevikPlayer
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.DeviceModel
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.model.isPhotoMode
import com.lordabex.lordabex.android.util.TextureViewRecorder
import com.lordabex.lordabex.android.view.DrawerMenu
import com.lordabex.lordabex.android.view.LabelButton
import com.lordabex.lordabex.android.view.LeftMenuView
import com.lordabex.lordabex.android.view.NavBar
import com.lordabex.lordabex.model.CameraMode
import com.lordabex.lordabex.model.ProductType
import com.lordabex.lordabex.model.PseudoColor
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bratetor.common.ext.keepScreenOn
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import org.bratetor.common.util.formatDate
import org.bratetor.common.util.getNowMills

/**
 * Besides hosting the Compose UI, the activity is the SurfaceHolder callback for the preview
 * surface and the callback target of the player, so surface lifetime and player errors are both
 * handled here.
 */
class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {
    companion object {
        const val TAG = "PreviewActivity"
    }

    /**
     * Uses the activity's ViewModelStore, so the viewModel() calls in the composables below get
     * this same instance.
     */
    private val previewViewModel: PreviewViewModel by viewModels()

    private var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Read from the view model's current state on every access rather than cached, so it follows
     * whatever player the view model holds.
     */
    private val player: GarlevikPlayer
        get() = previewViewModel.uiState.value.player
    private var surfaceView: SurfaceView? = null
    private var surfaceInitialized = false
    /**
     * Collects the RxJava subscriptions made in onCreate; disposed in onDestroy.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Stays empty until the first connection event with a url arrives; startPlayer checks it so
     * that onResume does not play before a stream is known.
     */
    private var url = ""

    private var recorder: TextureViewRecorder? = null

    /**
     * These colour defaults are replaced from resources in onCreate before setContent, so the
     * composables always draw with the resource colours.
     */
    private var fontColor = Color.White
    private var rightMenuBgColor = Color(0xFF1F3246)
    private var bottomSubMenuBgColor = Color(0xCC1F3246)
    /**
     * Passed as the size of every menu LabelButton, in both the side and the bottom layouts.
     */
    private val rightMenuSize = 30
    private val transparent = Color.Transparent
    /**
     * Height in dp of the scrolling row in each portrait submenu.
     */
    private val bottomSubMenuHeight = 100

    private var slowOffset: Int = 100


    private var slowNumber = 0

    private val countMaxTime = 3000L


    // 慢放最大次数
    private val slowMaxTime = 45

    private var lastTime: Long = 0L

    private var startCountTime: Long = 0L

    /**
     * Holds the pending retry started by onPlayerError, so that a new error can cancel it and only
     * one retry waits at a time.
     */
    private var reconnectJob: Job? = null

    val shouldComp = 1


    /**
     * Read once in onCreate; every composable branches on it to choose the side-menu or the
     * bottom-menu layout.
     */
    private var isLandscape: Boolean = false

    /**
     * Order matters: the player callback is attached first, then the colours are loaded and the
     * device streams subscribed, and only then is the UI set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the player rejects the callback, the error message is shown and the activity finishes
        // before any subscription or UI is created.
        try {
            player.setPlayerCallback(this)
        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // resources.getColor returns an ARGB int, which Color(Int) wraps directly.
        fontColor = Color(resources.getColor(R.color.primary_font_color))
        rightMenuBgColor = Color(resources.getColor(R.color.right_menu_bg_color))
        bottomSubMenuBgColor = Color(resources.getColor(R.color.submenu_bg_color))
        // 监听连接
        DeviceModel.current.onConnection.subscribe({
            // Only connected events are handled; a repeat event with the same url as before is
            // ignored, so the player is pointed at a new path only when the url really changes.
            if (it) {
                DLog.e(
                    simpleClassName(),
                    "connection changed: ${DeviceService.getRtspUrl()}"
                )
                if (url != DeviceService.getRtspUrl()) {
                    url = DeviceService.getRtspUrl()
                    player.videoPath = url
                    refreshRtspPlayer(this)
                }
            }
        }, {
            DLog.e(simpleClassName(), "preview on connect error: ${it.message}")
        }).disposedWith(disposeBag)
        // 设备类型变更

        DeviceModel.current.onProductType.subscribe({
            // The product type decides which pseudo colour choices PseudoChoices shows.
            previewViewModel.updateProduct(it)
        }, {
            DLog.e(simpleClassName(), "listen device desc error: ${it.message}")
        }).disposedWith(disposeBag)

        // 横竖屏切换
        orientation = resources.configuration.orientation
        // The layout is fixed by the orientation at creation; onDestroy tells a configuration
        // change apart from a real finish.
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE


        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
        // PreviewView is drawn on the theme background and fills the whole window.
        setContent {
            MyApplicationTheme {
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




    // Preview screen: video view, side or bottom menus and the sliding drawer.
    @Composable
    fun PreviewView() {
        // Resolves to the same view model as previewViewModel, because the activity owns the
        // store.
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()
        val interactionSource = remember { MutableInteractionSource() }
        // The drawer slides in from the left: offset 0 dp when shown and -180 dp when hidden,
        // animated over 200 ms.
        val drawerOffset by animateFloatAsState(
            targetValue = if (uiState.showDrawerMenu) 0f else -180f,
            animationSpec = tween(200),
            label = ""
        )
        DLog.e(simpleClassName(), "PreviewView is landscape: $isLandscape")

        // The black root box takes taps anywhere not consumed by a child, with no ripple; the tap
        // closes the drawer, and in portrait it also closes every submenu, since in landscape the
        // submenus have their own Close buttons.
        Box(
            modifier = Modifier
                .background(Color.Black)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        model.closeDrawerMenu()
                        if (!isLandscape) {
                            model.closeAllSubmenu()
                        }
                    }
                )
        ) {

            // The video sits centred under the menus, which are drawn after it and so lie on top.
            RtspView(Modifier.align(Alignment.Center))

            // Landscape puts a left menu that opens the drawer and the right menu column at the
            // screen edges; portrait uses a top nav bar plus the bottom menu bar.
            if (isLandscape) {
                LeftMenuView(
                    modifier = Modifier.align(Alignment.TopStart), { model.openDrawerMenu() }
                )
                RightMenuView(Modifier.align(Alignment.TopEnd))

            } else {
                NavBar(
                    title = R.string.preview_title,
                    onClick = { model.openDrawerMenu() }
                ) {
                }
                BottomMenus(Modifier.align(Alignment.BottomStart))
            }

            // The drawer is drawn last so it covers the menus; its x position comes from
            // drawerOffset.
            DrawerMenu(modifier = Modifier
                .align(Alignment.TopStart)
                .offset(x = drawerOffset.dp))
        }
    }


    // Bottom menu bar: a column of optional submenus above a row of menu buttons,
    // driven by the view model's state.
    @Composable
    private fun BottomMenus(modifier: Modifier = Modifier) {
        val previewViewModel: PreviewViewModel = viewModel()
        val uiState by previewViewModel.uiState.collectAsState()
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Open submenus stack above the button bar in this fixed order, so several can show at
            // once.
            if (uiState.showPseudoColorSubmenu) {
                PseudoColorSubmenu(modifier = Modifier.fillMaxWidth())
            }
            if (uiState.showCameraModeSubmenu) {
                CameraModeSubmenu(modifier = Modifier.fillMaxWidth())
            }
            if (uiState.showImagingSubmenu) {
                ImagingSubmenu(modifier = Modifier.fillMaxWidth())
            }

            // The 80 dp bar holds the four menu buttons centred, spaced 20 dp apart.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .background(colorResource(R.color.color_primary)),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    PseudoMenuButton()
                    ModeMenuButton()
                    CameraMenuButton()
                    ImagingMenuButton()
                }
            }
        }
    }


    /**
     * Width in dp of the landscape right menu; the main button column inside it is 100 dp wide and
     * centred.
     */
    private val rightMenuWidth = 140

    @Composable
    fun RightMenuView(
        modifier: Modifier = Modifier,
    ) {

        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()

        // A Box stacks its children, so any open submenu drawn after the main menu covers it
        // inside the 140 dp strip.
        Box(
            modifier
                .fillMaxHeight()
                .background(rightMenuBgColor)
                .width(rightMenuWidth.dp), contentAlignment = Alignment.TopStart
        ) {

            val rightModifier = Modifier
                .width(100.dp)
                .align(Alignment.Center)

            // Right Main Menu

            RightMainMenuView(rightModifier)

            // Submenu

            if (uiState.showPseudoColorSubmenu) {
                // Each submenu gets a plain Modifier here and fills the whole strip by itself in
                // its landscape branch.
                PseudoColorSubmenu(Modifier)
            }

            if (uiState.showCameraModeSubmenu) {
                CameraModeSubmenu(Modifier)
            }

            if (uiState.showImagingSubmenu) {
                ImagingSubmenu(Modifier)
            }

        }
    }

    /**
     * Column of the four menu buttons, 20 dp apart, used in the landscape right menu.
     */
    @Composable
    fun RightMainMenuView(
        modifier: Modifier
    ) {

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // 伪彩色按钮

            PseudoMenuButton()

            // 模式按钮

            ModeMenuButton()

            // 镜头按钮

            CameraMenuButton()

            // 成像按钮

            ImagingMenuButton()
        }

    }

    /**
     * 伪彩色按钮
     */
    @Composable
    fun PseudoMenuButton() {
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()

        LabelButton(
            glyph = Icons.Outlined.Palette,
            text = R.string.pseudo_color,
            size = rightMenuSize
        ) {
            // Reads uiState.value at tap time, so the toggle uses the latest state rather than the
            // value from the last composition.
            model.displayPseudoColorSubmenu(!model.uiState.value.showPseudoColorSubmenu)
        }

    }

    /**
     * 模式按钮
     */
    @Composable
    fun ModeMenuButton() {
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()

        LabelButton(
            glyph = Icons.Outlined.PhotoCamera,
            text = R.string.mode,
            size = rightMenuSize
        ) {
            // Toggles the camera mode submenu from the state read at tap time.
            model.displayCameraModeSubmenu(!model.uiState.value.showCameraModeSubmenu)
        }

    }



    // MARK: - SetUI
    @Composable
    fun ImagingMenuButton() {
        val viewModel = viewModel<PreviewViewModel>()
        val state = viewModel.uiState.collectAsState().value

        LabelButton(
            glyph = Icons.Outlined.VideoSettings,
            text = R.string.imaging,
            size = rightMenuSize
        ) {
            // Toggles the imaging submenu from the state read at tap time.
            val show = !viewModel.uiState.value.showImagingSubmenu
            viewModel.displayImagingSubmenu(show)
        }
    }

    @Composable
    fun CameraMenuButton() {
        val viewModel = viewModel<PreviewViewModel>()
        val state = viewModel.uiState.collectAsState().value
        // Picks the icon: photo mode always shows the shutter; record mode shows the stop icon
        // while recording and the start icon otherwise.
        val drawable = if (state.isPhotoMode()) R.drawable.take_photo else {
            if (state.isRecording) R.drawable.record_stop else R.drawable.record_start
        }
        val image = painterResource(id = drawable)
        Image(
            painter = image,
            contentDescription = "",
            modifier = Modifier
                .size(50.dp)
                .clickable {
                    // The state captured at composition decides the action; any change to it
                    // recomposes and replaces this click handler.
                    if (state.isPhotoMode()) {
                        viewModel.takePhoto()
                        player.takePhoto(AppConfig.newPhotoRecordName())
                    } else {
                        DLog.e(this.simpleClassName(), "state.isRecording: ${state.isRecording}")
                        // The player is started or stopped before the view model is told, so
                        // isRecording changes only after the player call returns.
                        if (state.isRecording) {
                            stopRecord()
                            viewModel.stopRecord()
                        } else {
                            startRecord()
                            viewModel.startRecord()
                        }
                    }
                }
        )
    }

    /**
     * Starts player recording into a new file name from AppConfig.
     */
    private fun startRecord(){
        DLog.e(this.simpleClassName(), "⏰ start recording……" )
        player.startRecord(AppConfig.newVideoRecordName())
    }
    /**
     * Stops player recording only; the view model's recording flag is left to the caller.
     */
    private fun stopRecord(){
        DLog.e(this.simpleClassName(), "🔔 stop recording……" )
        player.stopRecord()
    }

    @Composable
    fun CloseButton(
        onClick: () -> Unit,
    ){
        // Both the enabled and disabled container colours are transparent, so only the text in
        // fontColor is visible.
        val colors = ButtonColors(
            containerColor = transparent,
            contentColor = fontColor,
            disabledContainerColor = transparent,
            disabledContentColor = transparent
        )

        Button(
            onClick = onClick,
            modifier = Modifier.height(35.dp),
            colors = colors,
        ) { Text(text = "Close") }
        // Draws a 1 dp line in fontColor across the full width below the button, separating it
        // from the choices.
        Spacer(modifier = Modifier
            .height(1.dp)
            .fillMaxWidth()
            .background(fontColor))
    }

    @Composable
    fun PseudoColorButton(
        img: Int,
        text: Int,
        onClick: () -> Unit,
    ) {
        val desc = stringResource(id = text)
        // The whole column is the tap target; the string resource is used both as the image's
        // content description and as the 11 sp label.
        Column(modifier = Modifier.clickable(onClick = onClick), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(15.dp))
            Image(painterResource(id = img), contentDescription = desc)
            Text(text = desc, fontSize = 11.sp, color = fontColor)
        }
    }




    // The pseudo colour submenu, laid out as a column in landscape
    // and as a scrollable row in portrait.
    @Composable
    fun PseudoColorSubmenu(modifier: Modifier) {
        val vm = viewModel<PreviewViewModel>()
        // Landscape fills the right strip with a Close button over a vertically scrolling list;
        // portrait is a full-width strip with a horizontally scrolling row.
        if (isLandscape) {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .background(color = rightMenuBgColor),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CloseButton {vm.displayPseudoColorSubmenu(false)}
                // Allow scrolling if the choices don't fit
                Column(
                    modifier = Modifier.verticalScroll(ScrollState(0)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ){
                    PseudoChoices()
                }
            }
        } else { // Portrait
            Box(
                modifier = modifier
                    .background(color = bottomSubMenuBgColor)
                    .clickable {} // To intercept clicks
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The row is bottomSubMenuHeight dp tall, centred in its box, with choices 20 dp
                // apart.
                Row(
                    modifier = Modifier
                        .horizontalScroll(state = ScrollState(0))
                        .align(Alignment.Center)
                        .height(bottomSubMenuHeight.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    PseudoChoices()
                }
            }
        }
    }


    // Lays out the pseudo-color choice buttons; the last ones depend on the connected product.
    @Composable
    fun PseudoChoices() {
        val model = viewModel<PreviewViewModel>()
        val state by model.uiState.collectAsState()

        //hot mode
        PseudoColorButton(R.drawable.ir_mode, R.string.red_heat) {
            model.changePseudoColor(PseudoColor.RedHeat)
        }

        PseudoColorButton(R.drawable.white_mode, R.string.white_heat) {
            model.changePseudoColor(PseudoColor.WhiteHeat)
        }

        PseudoColorButton(R.drawable.gray_mode, R.string.black_heat) {
            model.changePseudoColor(PseudoColor.BlackHeat)
        }

        DLog.e(simpleClassName(), "====> PseudoChoices state.product: ${state.product}")
        // Three choices are always shown; product CE210 adds two more for five in all, and any
        // other product, including none yet known, adds three for six.
        if (state.product == ProductType.CE210) {
            PseudoColorButton(R.drawable.iron_red_mode, R.string.iron_red) {
                model.changePseudoColor(PseudoColor.IronRed)
            }
            PseudoColorButton(R.drawable.green_heat, R.string.green_heat) {
                model.changePseudoColor(PseudoColor.GreenHeat)
            }
        } else {
            PseudoColorButton(R.drawable.fusion_mode, R.string.fusion) {
                model.changePseudoColor(PseudoColor.Fusion)
            }
            PseudoColorButton(R.drawable.bird, R.string.bird) {
                model.changePseudoColor(PseudoColor.Bird)
            }
            PseudoColorButton(R.drawable.sky, R.string.sky) {
                model.changePseudoColor(PseudoColor.Sky)
            }
        }
    }



    @Composable
    fun CameraModeSubmenu(modifier: Modifier) {
        val viewModel: PreviewViewModel = viewModel()

        // Same layout split as PseudoColorSubmenu: a right-strip column with a Close button in
        // landscape, a bottom strip with a scrolling row in portrait.
        if (isLandscape) { // Right sub menu
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .background(rightMenuBgColor),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The close lambda is remembered per view model, so CloseButton gets the same
                // instance on each recomposition.
                CloseButton(remember(viewModel) { { viewModel.displayCameraModeSubmenu(false) } })

                Spacer(modifier = Modifier.height(10.dp))

                Column(
                    modifier = Modifier
                        .verticalScroll(ScrollState(0)),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CameraModeChoice()
                }
            }
        } else { // Bottom sub menu
            Box(
                modifier = modifier
                    .background(bottomSubMenuBgColor)
                    // Swallows clicks so they don't reach the preview underneath
                    .clickable(onClick = remember { { } })
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .horizontalScroll(ScrollState(0))
                        .align(Alignment.Center)
                        .height(bottomSubMenuHeight.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CameraModeChoice()
                }
            }
        }
    }


    // 拍照模式 & 视频模式切换的 Compose layout
    @Composable
    fun CameraModeChoice() {
        val model = viewModel<PreviewViewModel>()
        // Each choice sets the camera mode and then closes the submenu, so one tap both selects
        // and dismisses.
        LabelButton(
            glyph = Icons.Outlined.PhotoCamera,
            text = R.string.take_photo,
            onClick = {
                model.changeCameraMode(mode = CameraMode.Photo)
                model.displayCameraModeSubmenu(show = false)
            }
        )
        LabelButton(
            glyph = Icons.Outlined.Videocam,
            text = R.string.record,
            onClick = {
                model.changeCameraMode(mode = CameraMode.Record)
                model.displayCameraModeSubmenu(show = false)
            }
        )
    }




    @Composable
    fun ImagingSubmenu(modifier: Modifier) {
        val viewModel: PreviewViewModel = viewModel()
        viewModel.uiState.collectAsState()
        // Landscape stacks the sliders in a scrolling column padded 5 dp at each side; portrait
        // places them side by side.
        if (isLandscape) {
            Column(modifier = modifier
                    .fillMaxSize()
                    .background(rightMenuBgColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CloseButton {
                    viewModel.displayImagingSubmenu(false) }
                Spacer(modifier = Modifier.height(10.dp))
                Column(modifier = Modifier.verticalScroll(ScrollState(0)).fillMaxWidth().padding(horizontal = 5.dp),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                    ImagingChoices()
                }
            }
        } else {
            Box(
                modifier
                    .background(bottomSubMenuBgColor)
                    .clickable { }
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The row is centred in the full-width strip, which swallows taps through its
                // empty clickable.
                Row(
                    Modifier.verticalScroll(ScrollState(0)).align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // In portrait each slider is limited to 80 dp wide so all three sit in one
                    // row.
                    ImagingChoices(modifier = Modifier.width(80.dp))
                }
            }
        }
    }



    @Composable
    fun ImagingChoices(modifier: Modifier = Modifier) {
        val viewModel = viewModel<PreviewViewModel>()
        val state by viewModel.uiState.collectAsState()
        // Zoom runs over 0 to 3 while the label shows 2 to the power of zoom: 0, 1, 2 and 3 show
        // as 1, 2, 4 and 8. The float from the slider is cut to an Int, so a drag at 2.7 sends 2.
        LabelSlider(
            label = R.string.zoom,
            value = state.zoom,
            display = 2.0.pow (state.zoom).toInt(),
            minValue = 0,
            maxValue = 3,
            modifier = modifier,
            onValueChanged = remember(viewModel) { { viewModel.changeZoom(it.toInt()) } }
        )

        // Contrast runs 1 to 5 and the label shows the stored value unchanged; a drag at 3.9 sends
        // 3.
        LabelSlider(
            label = R.string.contrast,
            value = state.contrast,
            display = state.contrast,
            minValue = 1,
            maxValue = 5,
            modifier = modifier,
            onValueChanged = remember(viewModel) { {
                viewModel.changeContrast(it.toInt())
            } }
        )

        // Brightness uses the same 1 to 5 range and truncation as contrast.
        LabelSlider(
            label = R.string.brightness,
            value = state.bright,
            display = state.bright,
            minValue = 1,
            maxValue = 5,
            modifier = modifier,
            onValueChanged = remember(viewModel) { {
                viewModel.changeBrightness(it.toInt())
            } }
        )
    }

    /**
     * Draws the label and its display number on one row above a 30 dp slider. The thumb position
     * comes from the stored integer value, not from the raw drag, and display may differ from
     * value, as zoom shows.
     */
    @Composable
    fun LabelSlider(
        @StringRes label: Int,
        value: Int,
        display: Int,
        minValue: Int,
        maxValue: Int,
        modifier: Modifier = Modifier,
        onValueChanged: (Float) -> Unit
    ) {
        Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            Row (verticalAlignment = Alignment.Top) {
                Text(
                    text = stringResource(label),
                    fontSize = 11.sp,
                    color = fontColor
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = "$display",
                    fontSize = 11.sp,
                    color = fontColor
                )
            }
            // No steps are set, so the slider reports continuous floats and callers convert them
            // to whole numbers.
            Slider(
                value = value.toFloat(),
                modifier = Modifier
                    .height(30.dp),
                onValueChange = onValueChanged,
                valueRange = minValue.toFloat()..maxValue.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = colorResource(R.color.thumb_color),
                    activeTrackColor = colorResource(R.color.color_primary),
                    activeTickColor = colorResource(R.color.color_primary)
                ),
            )
        }



    }


    /**
     * Despite its name, returns the preview SurfaceView, created once and kept by remember for as
     * long as this composable stays in the composition.
     */
    @Composable
    fun rememberPlayer() : SurfaceView {
        val context = LocalContext.current
        // createSurface runs only on the first composition, so the activity registers as holder
        // callback once per SurfaceView.
        val surface by remember {
            DLog.e(simpleClassName(), "create surface @@@@@@@@@ ")
            mutableStateOf(createSurface())
        }

        // Nothing is released here; the player lets go of the surface through surfaceDestroyed
        // when the view goes away.
        DisposableEffect(Unit) {
            onDispose {
            }
        }


        return surface

    }


    /**
     * Sizes a box to the video's aspect ratio and shows the SurfaceView inside it, with the
     * recording badge and the snapshot flash on top.
     */
    @Composable
    fun RtspView(modifier: Modifier = Modifier) {
        val model: PreviewViewModel = viewModel()
        val previewViewUiState by model.uiState.collectAsState()

        val previewSize = previewViewUiState.previewSize

        // Landscape fixes the height to the screen and lets aspectRatio work out the width;
        // portrait fixes the width instead.
        val heightModifier = if (isLandscape) {
            modifier.fillMaxHeight()
        } else {
            modifier.fillMaxWidth()
        }

        // This local player is the SurfaceView and hides the GarlevikPlayer property inside this
        // function.
        val player = rememberPlayer()

        Box(modifier = Modifier
            .fillMaxSize()
            .fillMaxHeight()
        ) {
            // The ratio is taken from previewSize, which onVideoSizeChanged updates through the
            // view model.
            Box(modifier = heightModifier
                .background(Color.Yellow)
                .aspectRatio(previewSize.width / previewSize.height)
            ) {
                // The factory returns the remembered view, so recomposition keeps the same
                // SurfaceView and its surface.
                AndroidView(
                    factory = {
                        player
                    },
                    modifier = Modifier
                        .background(Color.Red)
                        .fillMaxSize(),
                )
                // Shown only while recording; leaving the composition also cancels its blinking
                // loop.
                if (previewViewUiState.isRecording) {
                    RecordingView(Modifier.align(Alignment.TopStart))
                }
            }
            // While the view model reports a snapshot in progress, a white layer covers the whole
            // preview.
            if (previewViewUiState.isSnapshotting) {
                // 闪屏
                FlashView()
            }
        }
    }

    /**
     * Stops playback, including any running recording, then waits one second off the main thread
     * and starts again on the main thread.
     */
    private fun refreshRtsp() {
        DLog.e(simpleClassName(),"refreshRtsp~~~~~")
        stopPlayer()
        // The delay runs in GlobalScope, so it is not tied to the activity's lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            delay(1000L)   //非阻塞延时
            withContext(Dispatchers.Main){
                startPlayer()
            }
        }
    }

    /**
     * White layer drawn at 20 percent opacity over the full preview.
     */
    @Composable
    fun FlashView() {
        Box(modifier = Modifier
            .background(Color.White)
            .alpha(0.2f)
            .fillMaxSize()) {
        }
    }


    /**
     * Red REC badge placed 10 dp in from the corner it is aligned to.
     */
    @Composable
    fun RecordingView(modifier: Modifier = Modifier) {
        Row(
            modifier = modifier.offset(10.dp, 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Kept across recompositions so the blink state survives them; the loop below flips it
            // between 1 and 0 every 500 ms.
            val alpha = remember { mutableStateOf(1f) }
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

    /**
     * Renders the same screen as PreviewView.
     */
    @Composable
    fun DefaultPreviewView() {
        PreviewView()
    }

    /**
     * The screen may sleep once the activity is no longer visible.
     */
    override fun onStop() {
        this.keepScreenOn(false)
        super.onStop()
    }

    /**
     * Keeps the screen awake while the activity is in front.
     */
    override fun onResume() {
        this.keepScreenOn(true)
        // Resumes playback only if a stream url has already arrived; on the first resume it is
        // usually still empty.
        startPlayer()
        super.onResume()
    }

    /**
     * A configuration change keeps the player, which lives in the view model, and only drops this
     * activity as its callback; a real finish stops and destroys it. The Rx subscriptions are
     * disposed in both cases.
     */
    override fun onDestroy() {
        // isChangingConfigurations is true when the activity is being destroyed only to be
        // recreated, for example on rotation.
        if (isChangingConfigurations) {
            DLog.e(simpleClassName(), "rotate skip....")
            player.setPlayerCallback(null)
        } else {
            // Stopping first also ends any running recording before the player is destroyed.
            stopPlayer()
            player.destroyPlayer()
            DLog.e(simpleClassName(), "@@@@@@@ onDestroy, stop and destroy player!!!")
        }
        disposeBag.dispose()
        super.onDestroy()
    }

    /**
     * Starts playback when a stream url is set.
     */
    internal fun startPlayer() {
        // With an empty url the call does nothing.
        if (url.isNotEmpty()) {
            player.play()
        }
    }

    /**
     * Ends a running recording before stopping, so a stop never leaves the player still recording.
     */
    private fun stopPlayer() {
        DLog.e(simpleClassName(), "################### stop player ###################")
        // Asks the player itself, not the view model, whether it is recording.
        if (player.isRecording()) {
            stopRecord()
        }
        player.stop()
    }

    /**
     * The activity becomes the holder callback, so the surface events below drive the player.
     */
    fun createSurface(): SurfaceView {
        return SurfaceView(this).also {
            it.holder.addCallback(this)
        }
    }

    /**
     * Only logged; the player receives the surface later, in surfaceChanged.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        DLog.e(TAG, "surfaceCreated!")
    }

    /**
     * surfaceChanged runs after surfaceCreated, and again whenever the format or size changes.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        DLog.e(TAG, "surfaceChanged! format: ${format}, width: $width, height: $height")
        // While surfaceInitialized is false, each call hands the holder's surface to the player
        // and then starts playback, in that order.
        if (!surfaceInitialized) {
            player.surfaceInit(holder.surface)
            player.play()
        }
    }

    /**
     * Lets the player release the surface before the holder's surface becomes invalid.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        DLog.e(TAG, "surfaceDestroyed: $holder")
        player.surfaceFinalize()
    }

    /**
     * Player text messages are ignored.
     */
    override fun onMessage(message: String) {}

    /**
     * Each error cancels any pending retry and schedules one new play after one second, so
     * repeated errors keep retrying about once a second. The job runs on the IO dispatcher in
     * lifecycleScope and is cancelled when the activity is destroyed.
     */
    override fun onPlayerError(code: Int, message: String) {
        val msg =
            "${formatDate(getNowMills())} 发生错误！code = $code, message: $message"
        // Cancelling first means overlapping errors leave one pending retry, not several.
        reconnectJob?.cancel()
        // retry playback after a short delay
        reconnectJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(1000)
            DLog.e(this.simpleClassName(), "retry play……")
            player.play()
        }
    }

    /**
     * video resolution change
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        // The new size goes into the view model's previewSize, which sets RtspView's aspect ratio.
        DLog.e(simpleClassName(), "video size change: ${width} x $height")
        previewViewModel.updatePreviewSize(width, height)
    }

    /**
     * Frame rate reports are ignored.
     */
    override fun onFpsCallback(frame: Int) {}
}
