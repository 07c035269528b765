package com.lordabex.lordabex.android

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.allenliu.versionchecklib.v2.builder.BuilderManager
import com.allenliu.versionchecklib.v2.builder.CheckAndDeleteAPK
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.king.app.updater.service.DownloadService
import com.lordabex.lordabex.Http
import com.lordabex.lordabex.android.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.CloudStandIn
import java.io.File
import kotlin.io.path.createTempDirectory

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val apk = ByteArray(4096) { (it % 251).toByte() }

    private fun version(version: String) = """{"version":"$version","description":"Faster preview","platform":"Android",""" +
        """"product":"${AppConfig.currentProduct}","size":${apk.size},"url":"http://127.0.0.1:18080/files/update.apk"}"""

    /** As at a fresh start of the app: the check has not run in this process yet. */
    private fun freshStart() {
        VersionChecker::class.java.getDeclaredField("isVersionChecked").apply { isAccessible = true }.setBoolean(null, false)
        ShadowDialog.reset()
        ShadowLog.reset()
    }

    /** The check has logged what the cloud gave (null without one) and no thread is still in it. */
    private fun checkEnded() = ShadowLog.getLogs().any { it.msg.contains("checkVersion:") } &&
        noThreadIn(VersionChecker::class.java)

    private fun home(cloud: CloudStandIn?, check: () -> Unit) {
        freshStart()
        cloud?.start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { check() }
        } finally {
            cloud?.stop()
        }
    }

    @Test
    fun aNewerVersionShowsTheDialogAndUpdateDownloadsIt() {
        // Newer than the app's 0.95.9 number by number, though not as a string.
        val cloud = CloudStandIn(AppConfig.currentProduct.name, version("0.95.10"), mapOf("update.apk" to apk))
        home(cloud) {
            waitFor { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog()
            fun text(id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()
            assertEquals("New version found: 0.95.10", text(com.king.app.dialog.R.id.tvDialogTitle))
            assertEquals("Faster preview", text(com.king.app.dialog.R.id.tvDialogContent))
            assertEquals("Cancel", text(com.king.app.dialog.R.id.btnDialogCancel))
            assertEquals("/app/version/CE19_NEUTRAL/Android/en", cloud.requests.first())

            dialog.findViewById<Button>(com.king.app.dialog.R.id.btnDialogConfirm)!!.apply { assertEquals("Update", text.toString()) }.performClick()
            val start = shadowOf(app).nextStartedService
            assertEquals(DownloadService::class.java.name, start.component!!.className)
            Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
            waitFor { File(app.externalCacheDir, "").walk().plus(app.cacheDir.walk()).plus(app.getExternalFilesDir(null)!!.walk()).any { it.isFile && it.readBytes().contentEquals(apk) } }
            assertTrue(cloud.requests.contains("/files/update.apk"))
            // Each timed request reuses the client for its timeout rather than leaving a new one open.
            assertSame(Http.current.getTimeoutClient(3000L), Http.current.getTimeoutClient(3000L))
        }
    }

    @Test
    fun theSameVersionAMissingVersionBadJsonOrNoCloudShowNothing() {
        // The check compares against the installed version, here one past the manifest's.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.95.10"
        for (cloud in listOf(
            CloudStandIn(AppConfig.currentProduct.name, version("0.95.10")),
            CloudStandIn("CE210", version("0.96.0")),
            CloudStandIn(AppConfig.currentProduct.name, "{\"version\":"),
            null
        )) {
            home(cloud) {
                // Whatever the ended check posted to the main thread has run before the assertion.
                waitFor { checkEnded() }
                shadowOf(Looper.getMainLooper()).idle()
                assertNull(ShadowDialog.getLatestDialog())
                if (cloud != null) assertEquals(1, cloud.requests.size)
            }
        }
    }

    /** An apk that holds only a manifest, packaged by aapt as the build packages the app's. */
    private fun apkOf(packageName: String, versionCode: Int): File {
        val dir = createTempDirectory().toFile()
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName" android:versionCode="$versionCode" />""")
        val out = File(dir, "update.apk")
        val aapt = ProcessBuilder("aapt", "package", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.path)
        assertEquals(0, aapt.inheritIO().start().waitFor())
        return out
    }

    /** Whether CheckAndDeleteAPK keeps this download (or a broken one), each in a folder of its own. */
    private fun keeps(download: File?): Boolean {
        BuilderManager.context = app
        val folder = createTempDirectory(app.cacheDir.toPath()).toFile()
        val apkFile = File(folder, app.getString(com.allenliu.versionchecklib.R.string.versionchecklib_download_apkname, app.packageName))
        if (download != null) download.copyTo(apkFile) else apkFile.writeBytes(apk)
        CheckAndDeleteAPK(DownloadBuilder(folder.path + "/"))
        return apkFile.exists()
    }

    @Test
    fun aStaleDownloadIsDeletedAndAnUpdateStillToInstallIsKept() {
        // The installed version code is 57.
        assertFalse("the installed version", keeps(apkOf(app.packageName, 57)))
        assertFalse("another app", keeps(apkOf("com.example.other", 58)))
        assertFalse("not an apk", keeps(null))
        assertTrue("an update still to install", keeps(apkOf(app.packageName, 58)))
    }
}
