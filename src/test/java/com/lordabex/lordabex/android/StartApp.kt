package com.lordabex.lordabex.android

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.config.AppConfig
import standin.CloudStandIn
import standin.ScopeStandIn
import java.io.File
import java.nio.file.Files

/**
 * The README's start command, not a test: with the scope's and the cloud's stand-ins running, Robolectric hosts the
 * app as a device would (the Application, then the launcher activity named in the manifest), and
 * this writes a PNG of the screen and prints the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-mdpi")
class StartApp {
    @Test
    fun start() {
        val scope = ScopeStandIn(System.getProperty("start.model", "CE-650"), "SN0001", Files.createTempDirectory("scope").toFile()).start()
        val version = System.getProperty("start.version", "0.95.9")
        val cloud = CloudStandIn(AppConfig.currentProduct.name, """{"version":"$version","description":"","platform":"Android",""" +
            """"product":"${AppConfig.currentProduct}","size":0,"url":"http://127.0.0.1:18080/files/update.apk"}""").start()
        try {
            show()
        } finally {
            scope.stop()
            cloud.stop()
        }
    }

    private fun show() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! holds only if the manifest declares a launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, as a launch on a
        // device would.
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        // runCatching lets the screen still be captured when no connection arrives within 15 s;
        // the timeout from waitFor is dropped.
        runCatching { waitFor(15_000) { CommonViewModel.shared.connectLabel.value == R.string.connected } }
        // Waits until the firmware label leaves its "---" placeholder, or until the connection is
        // gone, so the picture shows the device's details when there are any.
        waitFor { CommonViewModel.shared.deviceFw.value != "---" || CommonViewModel.shared.connectLabel.value != R.string.connected }

        val decor = activity.window.decorView
        // The size comes from the laid-out decor view, which the class's qualifiers fix at 400 ×
        // 720 dp at mdpi.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // With GraphicsMode NATIVE, draw renders real pixels into the bitmap.
        decor.draw(Canvas(bitmap))
        // The default path is relative to the working directory. absoluteFile makes the printed
        // path a full one.
        val png = File(System.getProperty("start.png", "target/screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${screen.simpleName}: screen written to $png")
        // When there is no Compose content, composeRoot returns null and no texts are printed.
        composeRoot(decor)?.let { root -> texts(root.semanticsOwner.unmergedRootSemanticsNode).forEach { println("  $it") } }
    }

    /**
     * Searches depth-first and returns the first Compose root it meets.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Lists a node's own texts before those of its children, in tree order. The unmerged tree
     * keeps each text at its own node, so none is listed twice.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
