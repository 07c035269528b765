package com.lordabex.lordabex.android

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.garlevik.fliveplayer.GarlevikPlayer
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.model.DeviceModel
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.model.CameraMode
import com.lordabex.lordabex.model.ProductType
import com.lordabex.lordabex.model.PseudoColor
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.TextureView
import androidx.test.core.app.ApplicationProvider
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.util.TextureViewRecorder
import com.lordabex.lordabex.model.PreviewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File
import java.time.Duration
import standin.ScopeStandIn

/** Counts the native player's play calls, which do nothing here. */
@Implements(GarlevikPlayer::class)
class CountingPlayer {
    /**
     * Held in the companion so that one count is shared by every shadow instance and can be read
     * without a handle on the player.
     */
    companion object {
        /**
         * The count is not reset between tests, so checks compare against a reading taken earlier
         * rather than an absolute number.
         */
        var plays = 0
    }

    @Implementation
    fun nativePlay() {
        plays++
    }
}

@RunWith(RobolectricTestRunner::class)
class PreviewControlsTest {
    /**
     * An empty rule attaches to whichever activity the test launches itself, because the tests
     * start PreviewActivity through ActivityScenario or Robolectric rather than through the rule.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Gives each connect() a directory of its own, which is removed after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private var scope: ScopeStandIn? = null

    /**
     * Waits for both the connected label and the product type, so the later checks run against the
     * behaviour of the named model.
     */
    private fun connect(model: String, type: ProductType): ScopeStandIn {
        scope = ScopeStandIn(model, "SN", folder.newFolder()).start()
        waitFor { CommonViewModel.shared.connectLabel.value == R.string.connected && DeviceModel.current.onProductType.value == type }
        return scope!!
    }

    @After
    fun disconnect() {
        scope?.stop()
        waitFor { CommonViewModel.shared.connectLabel.value == R.string.disconnected }
    }

    /**
     * use closes the scenario when check returns or throws, so the activity is destroyed even
     * after a failed assertion.
     */
    private fun preview(check: (PreviewViewModel, ActivityScenario<PreviewActivity>) -> Unit) = ActivityScenario.launch(PreviewActivity::class.java).use { scenario ->
        var model: PreviewViewModel? = null
        // onActivity runs on the main thread with the live activity, so the model is the same
        // instance the screen observes.
        scenario.onActivity { model = ViewModelProvider(it)[PreviewViewModel::class.java] }
        // The !! holds because onActivity has run its block before it returns.
        check(model!!, scenario)
    }

    /**
     * Sliders expose a progress range in their semantics, so this matches all of them; their order
     * in the tree gives the index used by slide.
     */
    private val sliders = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    private fun slide(index: Int, value: Float) {
        // SetProgress hands the block the slider's setter, which is called with the target value.
        rule.onAllNodes(sliders)[index].performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        rule.waitForIdle()
    }

    @Test
    @Config(shadows = [CountingPlayer::class])
    fun portraitControlsReachTheScopeAndThePlayer() {
        val scope = connect("CE-650", ProductType.CE650)
        preview { model, scenario ->
            // The live picture comes from the scope that was found, and plays again on resume.
            assertEquals("rtsp://127.0.0.1:554/ch0/stream0", model.uiState.value.player.videoPath)
            // Launching has already played the stream at least once. Dropping to STARTED pauses
            // the activity, and returning to RESUMED must add exactly one play.
            val plays = CountingPlayer.plays
            assertTrue(plays > 0)
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            assertEquals(plays + 1, CountingPlayer.plays)

            rule.tap("Pseudo color")
            assertTrue(model.uiState.value.showPseudoColorSubmenu)
            // This product lists Fusion; the CE210 test checks that it is absent there.
            rule.onNodeWithText("Fusion").assertIsDisplayed()
            rule.tap("White heat")
            // Waiting for the recorded call as well as the value shows the change went out through
            // setPseudoColor. For this product the value sent is the enum ordinal.
            waitFor { scope.pseudoColor == PseudoColor.WhiteHeat.ordinal && scope.calls.any { it.startsWith("setPseudoColor") } }
            rule.tap("Bird")
            waitFor { scope.pseudoColor == PseudoColor.Bird.ordinal }

            rule.tap("Imaging")
            // Opening Imaging must close the pseudo-colour submenu.
            assertFalse("one submenu at a time", model.uiState.value.showPseudoColorSubmenu)
            // Slider 0 is zoom, 1 is contrast and 2 is brightness.
            slide(0, 2f)
            waitFor { scope.zoom == 2 }
            // The label for slider value 2 reads 4, so the figure on screen is not the slider
            // value itself.
            rule.onNodeWithText("4").assertIsDisplayed()
            slide(1, 5f)
            waitFor { scope.contrast == 5 }
            slide(2, 1f)
            // Brightness must arrive without disturbing the contrast of 5 that was sent earlier.
            waitFor { scope.brightness == 1 && scope.contrast == 5 }

            rule.tap("Mode")
            rule.tap("Record")
            assertEquals(CameraMode.Record, model.uiState.value.cameraMode)
            assertFalse(model.uiState.value.showCameraModeSubmenu)
            // The camera button is clickable and has no text. Requiring a top edge below 300 px
            // keeps it apart from untexted clickable nodes higher on the screen.
            val camera = SemanticsMatcher("camera button") {
                it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null &&
                    it.boundsInRoot.top > 300
            }
            rule.onNode(camera).performClick()
            assertTrue(model.uiState.value.isRecording)
            rule.onNodeWithText("REC").assertIsDisplayed()
            // The log line is the only sign in this test that the recorder really started.
            assertTrue(ShadowLog.getLogs().any { it.msg.contains("start recording") })
            rule.onNode(camera).performClick()
            assertFalse(model.uiState.value.isRecording)
            assertTrue(rule.onAllNodesWithText("REC").fetchSemanticsNodes().isEmpty())

            rule.tap("Mode")
            rule.tap("Photo")
            rule.onNode(camera).performClick()
            assertTrue("the flash shows", model.uiState.value.isSnapshotting)
            // The main looper is paused, so its clock has to be advanced for the flash's delayed
            // reset to run; 150 ms is enough for that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            assertFalse("and goes", model.uiState.value.isSnapshotting)

            rule.tap("Pseudo color")
            // A tap on the picture, whose semantics carry the text "Preview".
            rule.tap("Preview")
            assertFalse("a tap on the picture closes the submenus", model.uiState.value.showPseudoColorSubmenu)
        }
    }

    @Test
    fun ce210GetsItsOwnPaletteCodesAndScaledImageParameters() {
        val scope = connect("CE210", ProductType.CE210)
        preview { model, _ ->
            assertEquals(ProductType.CE210, model.uiState.value.product)
            rule.tap("Pseudo color")
            rule.tap("Iron red")
            // This product has its own palette codes: Iron red is sent as 14 and Red heat as 15,
            // not as the ordinals the CE-650 test sees.
            waitFor { scope.pseudoColor == 14 }
            rule.tap("Red heat")
            waitFor { scope.pseudoColor == 15 }
            assertTrue(rule.onAllNodesWithText("Fusion").fetchSemanticsNodes().isEmpty())
            rule.tap("Imaging")
            slide(1, 4f)
            // Contrast value 4 reaches this product scaled, arriving as 80, and a sharpness of 50
            // is sent with it.
            waitFor { scope.contrast == 80 && scope.sharpness == 50 }
        }
    }

    @Test
    fun rotatingToLandscapeShowsTheSideMenusWithCloseButtons() {
        connect("CE-650", ProductType.CE650)
        // Robolectric's controller is used instead of ActivityScenario so the test can drive the
        // configuration change itself. The finally block tears the activity down.
        val controller = Robolectric.buildActivity(PreviewActivity::class.java).setup()
        try {
            // The portrait layout has no Menu button.
            assertTrue(rule.onAllNodesWithText("Menu").fetchSemanticsNodes().isEmpty())
            // The destroyed instance lets go of the shared device model's events.
            val observers = { BehaviorSubject::class.java.getDeclaredMethod("subscriberCount").apply { isAccessible = true }.invoke(DeviceModel.current.onConnection) }
            val before = observers()
            RuntimeEnvironment.setQualifiers("+land")
            // Adding the "+land" qualifier and then calling configurationChange moves the activity
            // into landscape.
            controller.configurationChange().visible()
            // Equal counts mean the new instance subscribed no more times than the old instance
            // released.
            assertEquals(before, observers())
            // Fetched after the change, so this is the model of the current instance.
            val model = ViewModelProvider(controller.get())[PreviewViewModel::class.java]
            rule.onNodeWithText("Menu").assertIsDisplayed()
            rule.tap("Mode")
            assertTrue(model.uiState.value.showCameraModeSubmenu)
            // In landscape each side submenu has its own Close button.
            rule.tap("Close")
            assertFalse(model.uiState.value.showCameraModeSubmenu)
            rule.tap("Menu")
            assertTrue(model.uiState.value.showDrawerMenu)
        } finally {
            // Going through pause, stop and destroy in order runs the lifecycle observers before
            // the next test starts.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun legacyPreviewModelKeepsTheLocalModelAndSendsItsCalls() {
        val scope = connect("CE-650", ProductType.CE650)
        // The legacy model writes to the shared PreviewModel object at once and sends to the scope
        // asynchronously.
        val legacy = com.lordabex.lordabex.viewModel.PreviewViewModel()
        legacy.setPseudoColor(PseudoColor.Sky)
        legacy.setZoom(3)
        legacy.setCameraMode(CameraMode.Record)
        assertEquals(PseudoColor.Sky, PreviewModel.pseudoColor)
        assertEquals(3, PreviewModel.zoom)
        assertEquals(CameraMode.Record, PreviewModel.cameraMode)
        waitFor { scope.pseudoColor == PseudoColor.Sky.ordinal && scope.zoom == 3 }
        // Each image call sends the model as it is when the call runs, so they go one at a time.
        legacy.setContrast(4)
        waitFor { scope.contrast == 4 }
        legacy.setBrightness(2)
        waitFor { scope.brightness == 2 && scope.contrast == 4 && PreviewModel.brightness == 2 }
    }

    @Test
    fun textureViewRecorderEncodesFramesIntoTheNextVideoFile() {
        // Robolectric's codec shadow needs an encoder to hand frames to; this one copies them,
        // slowly enough that the stop comes while a frame is being encoded.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> Thread.sleep(100); output.put(input) })
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The record directory starts empty, so any file found later was made by this test.
        assertFalse(File(AppConfig.videoRecordDir).listFiles()!!.any())
        // A bare TextureView supplies no frame, and starting a recording on it must create no
        // file.
        TextureViewRecorder(TextureView(context)).startRecording()
        assertFalse("no frame, no recording", File(AppConfig.videoRecordDir).listFiles()!!.any())

        val frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val recorder = TextureViewRecorder(object : TextureView(context) {
            // Returning the same red bitmap on every call gives the recorder a frame to encode
            // each time.
            override fun getBitmap(): Bitmap = frame
        })
        recorder.startRecording()
        // single() fails unless exactly one file exists.
        val video = File(AppConfig.videoRecordDir).listFiles()!!.single()
        assertTrue(video.name.endsWith(".mp4"))
        // 3 × 16 × 16 × 3 / 2 = 1152 bytes is three frames at 384 bytes each, which the copying
        // encoder passes through unchanged.
        waitFor { video.length() >= 3 * 16 * 16 * 3 / 2 }
        recorder.stopRecording()
        // The encoding thread has ended before the codec and muxer were stopped under it.
        assertTrue(noThreadIn(TextureViewRecorder::class.java))
    }
}
