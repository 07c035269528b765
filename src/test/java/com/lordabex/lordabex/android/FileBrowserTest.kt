/*
 * Exercises the media file browser for photos and videos kept locally and on a scope reached over
 * FTP: listing, sharing, downloading, opening, selecting and deleting. It also covers the video
 * and image viewers. Tests write files straight into AppConfig's photo and video folders and the
 * scope's folders. They then drive FileActivity through Compose semantics while reading
 * FileViewModel.uiState for exact checks. rowIcons finds a row's icon buttons by height, ordered
 * left to right, and started activities are read from Robolectric shadows unless a viewer is
 * launched from the captured intent.
 */
package com.lordabex.lordabex.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.widget.Button
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.model.FileViewModel
import com.lordabex.lordabex.android.model.MediaItem
import com.lordabex.lordabex.android.model.MediaType
import com.lordabex.lordabex.android.repository.FtpFileRepository
import androidx.core.content.FileProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVideoView
import standin.ScopeStandIn
import java.io.File
import java.util.Date
import kotlin.math.abs

/**
 * Native graphics mode lets Bitmap write real JPEG data. The fixed landscape size keeps row
 * positions steady for rowIcons.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
class FileBrowserTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    /** FileProvider keeps its roots per process; each test here gets new storage folders. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Writes a real 40×30 solid blue JPEG at quality 90, so it loads and sizes like a photo.
     */
    private fun jpeg(file: File) = file.outputStream().use {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /** The icons on the row of the file called name, left to right. */
    private fun rowIcons(name: String): List<SemanticsNode> {
        // The row's height is the vertical centre of the file name in the unmerged tree. Any
        // iconButton node within 30 px of it counts as part of the row.
        val row = rule.onNodeWithText(name, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.center.y
        return rule.onAllNodes(iconButton).fetchSemanticsNodes()
            .filter { abs(it.boundsInRoot.center.y - row) < 30 }.sortedBy { it.boundsInRoot.left }
    }

    private fun click(node: SemanticsNode) {
        // Matches on the semantics id so the exact node from rowIcons is clicked. It then waits
        // for idle so the state has settled before the next check.
        rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
        rule.waitForIdle()
    }

    @Test
    fun filesListDownloadShareSelectAndDeleteLocallyAndOnTheDevice() {
        val scope = ScopeStandIn("CE-650", "SN", folder.newFolder()).start()
        try {
            AppConfig.initContext(ApplicationProvider.getApplicationContext())
            // Two local files and two files on the scope. The remote photo has a dash in its name,
            // which the download must turn into the local form.
            jpeg(File(AppConfig.photoRecordDir, "20240301_101010.jpg"))
            File(AppConfig.videoRecordDir, "20240302_111111.mp4").writeBytes(ByteArray(2048))
            jpeg(File(scope.pictureDir, "20240305-120000.jpg"))
            File(scope.videoDir, "20240306_130000.mp4").writeBytes(ByteArray(10))
            waitFor { CommonViewModel.shared.connectLabel.value == R.string.connected }

            ActivityScenario.launch(FileActivity::class.java).use { scenario ->
                var model: FileViewModel? = null
                scenario.onActivity { model = ViewModelProvider(it)[FileViewModel::class.java] }
                val state = { model!!.uiState.value }
                waitFor { state().medias.size == 2 }
                // Local files are listed newest first, so the video comes before the photo.
                assertEquals(listOf("20240302_111111.mp4", "20240301_101010.jpg"), state().medias.map { it.name })
                // The row subtitle joins month-day and size, and 2048 bytes shows as 2kb.
                rule.onNodeWithText("03-02 | 2kb").assertIsDisplayed()

                // Share of a local photo hands the FileProvider uri on as a jpeg.
                click(rowIcons("20240301_101010.jpg")[1])
                scenario.onActivity {
                    // The share starts a chooser. Its EXTRA_INTENT holds the send intent with the
                    // jpeg type and the FileProvider content uri under the external_files root.
                    val chooser = shadowOf(it).nextStartedActivity
                    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                    assertEquals("image/jpeg", send.type)
                    val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
                    assertEquals("content://com.lordabex.lordabex.android.fileprovider/external_files/photos/20240301_101010.jpg", uri.toString())
                }

                // The device's files, over FTP.
                rule.tap("Device")
                // The Device tab loads the remote list over FTP, again newest first.
                waitFor { state().remoteMedias.size == 2 }
                assertEquals(listOf("20240306_130000.mp4", "20240305-120000.jpg"), state().remoteMedias.map { it.name })
                // Recreated, as on a rotation, the control still shows the device's list chosen.
                scenario.recreate()
                // The new activity reloads the list; wait for its items before holding one.
                waitFor { !state().isLoading }
                // The selected tab must still be Device after recreation.
                rule.onNodeWithText("Device").assertIsSelected()
                // Taken from the reloaded list so later checks watch the same item whose download
                // state changes.
                val remotePhoto = state().remoteMedias.first { it.name == "20240305-120000.jpg" }
                assertFalse(remotePhoto.isDownloaded)

                // Share before download asks to download first.
                click(rowIcons("20240306_130000.mp4")[1])
                rule.onNodeWithText("Download the file first, then share it.").assertIsDisplayed()
                rule.tap("OK")
                assertFalse(state().showNeedDownloadDialog)

                // A tap downloads to the local name the remote name maps to.
                click(rowIcons("20240305-120000.jpg")[0])
                waitFor { remotePhoto.isDownloaded && !remotePhoto.isDownloading.value }
                // The local copy uses the underscore name and must have the same length as the
                // scope's file.
                val local = File(AppConfig.remoteToLocalName("20240305-120000.jpg"))
                assertEquals("20240305_120000.jpg", local.name)
                assertEquals(File(scope.pictureDir, "20240305-120000.jpg").length(), local.length())
                // A file the device does not have fails to download and leaves no local file.
                val gone = MediaItem("20240307_140000.jpg", MediaType.Photo, Date(), 10, isRemote = true)
                // downloadMedia is called directly on a new repository to see the failure without
                // the UI. runCatching turns the exception into a result to check.
                assertTrue(runCatching { runBlocking { FtpFileRepository().downloadMedia(gone) } }.isFailure)
                assertFalse(File(AppConfig.remoteToLocalName(gone.path)).exists())
                // Downloaded, the same tap opens it.
                click(rowIcons("20240305-120000.jpg")[0])
                scenario.onActivity {
                    // Opening a downloaded photo starts ImageViewActivity with the local path in
                    // the media extra.
                    val next = shadowOf(it).nextStartedActivity
                    assertEquals(ImageViewActivity::class.java.name, next.component!!.className)
                    assertEquals(local.path, next.getStringExtra("media"))
                }

                // Edit mode: check circles, select all / none on the shown list, delete on the device.
                rule.tap("Edit")
                assertTrue(state().editMode)
                // In edit mode each row shows one icon, the check circle, so two rows give two
                // icons in all.
                assertEquals(2, rowIcons("20240306_130000.mp4").size + rowIcons("20240305-120000.jpg").size)
                rule.tap("Select all")
                assertTrue(state().remoteMedias.all { it.isChecked.value })
                rule.tap("Unselect all")
                assertTrue(state().remoteMedias.none { it.isChecked.value })
                // Only the video is checked, so the delete must remove it from the scope and keep
                // the photo.
                click(rowIcons("20240306_130000.mp4")[0])
                rule.tap("Delete")
                rule.onNodeWithText("Delete the selected files?").assertIsDisplayed()
                rule.tap("OK")
                waitFor { state().remoteMedias.size == 1 }
                assertFalse(File(scope.videoDir, "20240306_130000.mp4").exists())
                assertTrue(File(scope.pictureDir, "20240305-120000.jpg").exists())

                // With the device gone, a delete fails, sets the error and leaves the list.
                scope.stop()
                // The scope is stopped, so this device delete fails. The error must be set and the
                // one remaining item kept.
                rule.tap("Edit")
                rule.tap("Select all")
                rule.tap("Delete")
                rule.tap("OK")
                waitFor { state().errorMessage != null }
                assertEquals(1, state().remoteMedias.size)

                // Local delete.
                rule.tap("Mobile")
                // Mobile now lists three files: the two written at the start and the downloaded
                // photo.
                waitFor { !state().isLoading && state().medias.size == 3 }
                rule.tap("Edit")
                // In edit mode the first icon is the check circle.
                click(rowIcons("20240302_111111.mp4")[0])
                rule.tap("Delete")
                rule.tap("OK")
                waitFor { state().medias.size == 2 }
                assertFalse(File(AppConfig.videoRecordDir, "20240302_111111.mp4").exists())
            }
        } finally {
            scope.stop()
            // Waits for disconnected so the test does not end while connected.
            waitFor { CommonViewModel.shared.connectLabel.value == R.string.disconnected }
        }
    }

    @Test
    fun aVideoPlaysInTheViewerFollowsTheActivityAndBackCloses() {
        AppConfig.initContext(ApplicationProvider.getApplicationContext())
        // 64 zero bytes are enough for the file to be listed. Playback is only seen through
        // ShadowVideoView, which records states.
        val video = File(AppConfig.videoRecordDir, "20240302_111111.mp4").apply { writeBytes(ByteArray(64)) }
        ActivityScenario.launch(FileActivity::class.java).use { scenario ->
            waitFor { rule.onAllNodesWithText(video.name, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            click(rowIcons(video.name)[0])
            // The viewer's intent is read from the application's shadow, with the local path in
            // the media extra.
            val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            assertEquals(VideoViewActivity::class.java.name, intent.component!!.className)
            assertEquals(video.path, intent.getStringExtra("media"))
            // The captured intent is launched for real. The VideoView's uri must be the AppConfig
            // content uri for the file.
            ActivityScenario.launch<VideoViewActivity>(intent).use { player ->
                var view: VideoView? = null
                player.onActivity { view = findView(it.window.decorView, VideoView::class.java) }
                val shadow = shadowOf(view!!)
                assertEquals(AppConfig.fileUri(ApplicationProvider.getApplicationContext(), video.path).toString(), shadow.videoURIString)
                assertEquals(ShadowVideoView.START, shadow.currentVideoState)
                // Going back to STARTED pauses playback and RESUMED starts it again, so the player
                // follows the activity's lifecycle.
                player.moveToState(Lifecycle.State.STARTED)
                assertEquals(ShadowVideoView.PAUSE, shadow.currentVideoState)
                player.moveToState(Lifecycle.State.RESUMED)
                assertEquals(ShadowVideoView.START, shadow.currentVideoState)
                player.onActivity {
                    // The first Button found in the layout is clicked, and it must finish the
                    // activity.
                    findView(it.window.decorView, Button::class.java)!!.performClick()
                    assertTrue(it.isFinishing)
                }
            }
            // Recreated from its saved state once that was parcelled, it plays on from where it was.
            val first = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup()
            findView(first.get().window.decorView, VideoView::class.java)!!.seekTo(5000)
            // The saved state is written into a Parcel and read back, so the restore sees a
            // parcelled Bundle. The 5000 ms position must survive it.
            val parcel = Parcel.obtain().apply { writeBundle(Bundle().also { first.pause().stop().saveInstanceState(it) }) }
            first.destroy()
            // Rewinds the parcel before the bundle is read back.
            parcel.setDataPosition(0)
            val again = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup(parcel.readBundle(javaClass.classLoader))
            assertEquals(5000, findView(again.get().window.decorView, VideoView::class.java)!!.currentPosition)
            // Drives the second activity to destroyed so it does not outlive the test.
            again.pause().stop().destroy()
        }
    }

    @Test
    fun aPhotoOpensInTheImageViewer() {
        AppConfig.initContext(ApplicationProvider.getApplicationContext())
        val photo = File(AppConfig.photoRecordDir, "20240301_101010.jpg").also { jpeg(it) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), ImageViewActivity::class.java).putExtra("media", photo.path)
        ActivityScenario.launch<ImageViewActivity>(intent).use {
            // The image carries the file name as its description. A non-zero width shows the JPEG
            // was decoded and laid out.
            rule.onNodeWithContentDescription("20240301_101010.jpg").assertIsDisplayed()
            assertTrue(rule.onNodeWithContentDescription("20240301_101010.jpg").fetchSemanticsNode().size.width > 0)
        }
    }
}
