package com.lordabex.lordabex.android

import android.app.Application
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.allenliu.versionchecklib.v2.builder.BuilderManager
import com.allenliu.versionchecklib.v2.builder.CheckAndDeleteAPK
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.king.app.updater.service.DownloadService
import com.lordabex.lordabex.android.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.CloudStandIn
import java.io.File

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
    }

    private fun home(cloud: CloudStandIn?, check: () -> Unit) {
        freshStart()
        cloud?.start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                Thread.sleep(1500)
                waitFor { true }
                check()
            }
        } finally {
            cloud?.stop()
        }
    }

    @Test
    fun aNewerVersionShowsTheDialogAndUpdateDownloadsIt() {
        val cloud = CloudStandIn(AppConfig.currentProduct.name, version("0.96.0"), mapOf("update.apk" to apk))
        home(cloud) {
            waitFor { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog()
            fun text(id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()
            assertEquals("New version found: 0.96.0", text(com.king.app.dialog.R.id.tvDialogTitle))
            assertEquals("Faster preview", text(com.king.app.dialog.R.id.tvDialogContent))
            assertEquals("Cancel", text(com.king.app.dialog.R.id.btnDialogCancel))
            assertEquals("/app/version/CE19_NEUTRAL/Android/en", cloud.requests.first())

            dialog.findViewById<Button>(com.king.app.dialog.R.id.btnDialogConfirm)!!.apply { assertEquals("Update", text.toString()) }.performClick()
            val start = shadowOf(app).nextStartedService
            assertEquals(DownloadService::class.java.name, start.component!!.className)
            Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
            waitFor { File(app.externalCacheDir, "").walk().plus(app.cacheDir.walk()).plus(app.getExternalFilesDir(null)!!.walk()).any { it.isFile && it.readBytes().contentEquals(apk) } }
            assertTrue(cloud.requests.contains("/files/update.apk"))
        }
    }

    @Test
    fun anOlderVersionAMissingVersionBadJsonOrNoCloudShowNothing() {
        for (cloud in listOf(
            CloudStandIn(AppConfig.currentProduct.name, version("0.95.9")),
            CloudStandIn(AppConfig.currentProduct.name, version("0.95.8")),
            CloudStandIn("CE210", version("0.96.0")),
            CloudStandIn(AppConfig.currentProduct.name, "{\"version\":"),
            null
        )) {
            home(cloud) {
                assertNull(ShadowDialog.getLatestDialog())
                if (cloud != null) assertEquals(1, cloud.requests.size)
            }
        }
    }

    @Test
    fun aStaleDownloadIsDeletedAndTheCurrentVersionsApkIsKept() {
        BuilderManager.context = app
        val folder = File(app.cacheDir, "versionchecklib/").apply { mkdirs() }
        val name = app.getString(com.allenliu.versionchecklib.R.string.versionchecklib_download_apkname, app.packageName)
        val apkFile = File(folder, name)

        apkFile.writeBytes(apk)
        CheckAndDeleteAPK(DownloadBuilder(folder.path + "/"))
        assertFalse("not an apk of this version", apkFile.exists())

        // The build's own resource package carries this app's manifest, version code 57.
        File("target/resources.ap_").copyTo(apkFile)
        CheckAndDeleteAPK(DownloadBuilder(folder.path + "/"))
        assertTrue(apkFile.exists())
    }
}
