/*
 * Checks the shared helper library and the app's configuration helpers under Robolectric, with one
 * test per area. The areas are DLog logging, the crash handler the app installs, typed preference
 * storage, the single-fragment host activity, and small extension helpers with AppConfig file-name
 * conversions. Each test works on the Robolectric application context. The logging test reads
 * entries back from ShadowLog, and the crash test reads the report file written to disk.
 */
package com.lordabex.lordabex.android

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.lordabex.lordabex.android.config.AppConfig
import org.bratetor.common.activity.SingleFragmentActivity
import org.bratetor.common.ext.between
import org.bratetor.common.ext.hexString
import org.bratetor.common.ext.hms
import org.bratetor.common.ext.hmsString
import org.bratetor.common.ext.next
import org.bratetor.common.ext.prev
import org.bratetor.common.util.CrashCatchUtil
import org.bratetor.common.util.DLog
import org.bratetor.common.util.PreferenceUtil
import org.bratetor.common.util.keepDigit
import org.bratetor.common.util.sizeStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CommonLibraryTest {
    /**
     * Robolectric creates the manifest's Application before each test, so app start-up code has
     * already run when this context is used.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun logsCarryTheCallerAndTheLevel() {
        // DLog.e must put the caller's file and line in brackets before the message. The second
        // entry must hold the text and the marker.
        DLog.e("CommonLib", "hello")
        DLog.ci("CommonLib", "chain")
        // Entries come back in the order written: index 0 is the error, index 1 the info entry.
        val logs = ShadowLog.getLogsForTag("CommonLib")
        assertEquals(Log.ERROR, logs[0].type)
        assertTrue(logs[0].msg, logs[0].msg.startsWith("[CommonLibraryTest.kt:") && logs[0].msg.endsWith("hello"))
        assertEquals(Log.INFO, logs[1].type)
        assertTrue(logs[1].msg, logs[1].msg.contains("chain") && logs[1].msg.contains("【from"))
    }

    @Test
    fun theAppInstallsTheCrashHandlerWhichWritesAReportFile() {
        // The default handler must be the CrashCatchUtil singleton itself, set up by the app at
        // start.
        assertSame(CrashCatchUtil.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
        // Installed again over a recording handler, which it must hand the crash on to.
        var handedOn: Throwable? = null
        // Running init again over this recording handler shows whether the crash is passed on to
        // the handler that was default before.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        CrashCatchUtil.getInstance().init(context)
        // The report folder is fixed when the class loads (under external storage, CrashLogs/).
        val dir = File(CrashCatchUtil::class.java.getDeclaredField("PATH").apply { isAccessible = true }.get(null) as String)
        assertTrue(dir.path.endsWith("CrashLogs"))
        // External storage is marked mounted before the crash so the handler can write the report
        // into that folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val crash = IllegalStateException("boom")
        CrashCatchUtil.getInstance().uncaughtException(Thread.currentThread(), crash)
        assertSame(crash, handedOn)
        // Reports start with ':' plus the package name. If several exist, the newest by
        // modification time is read. listFiles gives null if the folder was never made, and !!
        // then fails the test.
        val report = dir.listFiles()!!.filter { it.name.startsWith(":" + context.packageName) }.maxBy { it.lastModified() }
        val text = report.readText()
        // The report must hold the app version line and the exception's class and message.
        assertTrue(text.contains("App Version: 0.95.9_57") && text.contains("IllegalStateException: boom"))
    }

    @Test
    fun preferencesStoreEachSupportedTypeAndRejectOthers() {
        // Each of the six accepted types is written and read back. The defaults are ignored
        // because the keys exist, while a missing key returns its default.
        PreferenceUtil.saveData(context, "i", 7)
        PreferenceUtil.saveData(context, "l", 8L)
        PreferenceUtil.saveData(context, "f", 1.5f)
        PreferenceUtil.saveData(context, "b", true)
        PreferenceUtil.saveData(context, "s", "text")
        PreferenceUtil.saveData(context, "set", setOf("a", "b"))
        assertEquals(7, PreferenceUtil.getData<Int>(context, "i", 0))
        assertEquals(8L, PreferenceUtil.getData<Long>(context, "l", 0L))
        assertEquals(1.5f, PreferenceUtil.getData(context, "f", 0f), 0f)
        assertEquals(true, PreferenceUtil.getData(context, "b", false))
        assertEquals("text", PreferenceUtil.getData(context, "s", ""))
        assertEquals(setOf("a", "b"), PreferenceUtil.getData(context, "set", emptySet<String>()))
        assertEquals("none", PreferenceUtil.getData(context, "missing", "none"))
        // A Double value, a set mixing a String with an Int, and a Double default on read are all
        // rejected with IllegalArgumentException.
        assertTrue(runCatching { PreferenceUtil.saveData(context, "d", 2.0) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { PreferenceUtil.saveData(context, "mixed", setOf("a", 1)) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { PreferenceUtil.getData(context, "d", 2.0) }.exceptionOrNull() is IllegalArgumentException)
        // removeData drops one key, and clear empties the whole store, so a key written earlier is
        // gone too.
        PreferenceUtil.removeData(context, "i")
        assertFalse(PreferenceUtil.contains(context, "i"))
        PreferenceUtil.clear(context)
        assertFalse(PreferenceUtil.contains(context, "s"))
    }

    /**
     * A minimal host whose fragment SingleFragmentActivity places in its container.
     */
    class HostActivity : SingleFragmentActivity() {
        override fun createFragment() = Fragment()
    }

    @Test
    fun singleFragmentHostAddsItsFragmentOnceAcrossRecreation() {
        // setup() runs the activity to resumed, so the fragment is already in
        // fragment_container_id.
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val first = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container_id)
        assertTrue(first != null)
        // After recreate, the restored fragment must not be joined by another one, so exactly one
        // fragment remains.
        controller.recreate()
        val fm = controller.get().supportFragmentManager
        assertEquals(1, fm.fragments.size)
    }

    /**
     * Three constants let next and prev on an enum be seen to wrap at both ends.
     */
    enum class Mode { A, B, C }

    @Test
    fun helpersCycleCompareFormatAndName() {
        val list = listOf(1, 2, 3)
        // The argument is an index. Next from index 2 wraps to the first element, 1, or with loop
        // = false stays at 3. Prev from index 0 wraps to the last element, 3.
        assertEquals(1, list.next(2))
        assertEquals(3, list.next(2, loop = false))
        assertEquals(3, list.prev(0))
        assertEquals(Mode.A, Mode.C.next())
        assertEquals(Mode.C, Mode.A.prev())
        // between accepts its bounds in either order and includes them: 10 is within 1..10, but 11
        // is not.
        assertTrue(5.between(10, 1) && 5.between(1, 10) && 10.between(1, 10))
        assertFalse(11.between(1, 10))
        // 3725 s is 1 h (3600) + 2 min (120) + 5 s, given as a triple and as zero-padded text.
        assertEquals(Triple(1, 2, 5), 3725.hms())
        assertEquals("01:02:05", 3725.hmsString())
        // sizeStr uses the largest unit that fits and drops the fraction. 1536 bytes is 1.5 kb,
        // shown as 1kb, while 999 stays in bytes.
        assertEquals("1kb", 1536L.sizeStr())
        assertEquals("2mb", (2L * 1024 * 1024).sizeStr())
        assertEquals("999b", 999L.sizeStr())
        // Rounded to three decimals: 3.14159 becomes 3.142.
        assertEquals("3.142", 3.14159f.keepDigit(3))
        // Bytes are shown unsigned and without zero padding (-1 is ff, 10 is a, -128 is 80),
        // joined by the separator.
        assertEquals("ff:a:80", byteArrayOf(-1, 10, -128).hexString(":"))

        // AppConfig needs the context before its folders and names are used.
        AppConfig.initContext(context)
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 14, 7, 9); set(Calendar.MILLISECOND, 0) }.time
        // A local name is the date and time as yyyyMMdd_HHmmss. dateFromName reads it back to the
        // second, ignoring the extension.
        assertEquals("20240305_140709", AppConfig.nameFromDateTime(date))
        assertEquals(date, AppConfig.dateFromName("20240305_140709.jpg"))
        // A remote name with a dash maps to an underscore name in the folder chosen by extension
        // (.mp4 to video, .jpg to photo). A name in neither form gives error_format.
        assertEquals("${AppConfig.videoRecordDir}/20240305_140709.mp4", AppConfig.remoteToLocalName("20240305-140709.mp4"))
        assertEquals("${AppConfig.photoRecordDir}/20240305_140709.jpg", AppConfig.remoteToLocalName("20240305_140709.jpg"))
        assertEquals("error_format", AppConfig.remoteToLocalName("IMG_0001_photo.jpg"))
    }
}
