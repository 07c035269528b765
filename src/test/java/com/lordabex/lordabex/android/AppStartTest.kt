/*
 * Robolectric tests that launch real activities and drive their Compose UI through an empty
 * compose rule. Each test checks which activity a tap starts by reading the next started intent
 * from the Robolectric shadow of the current activity. The tests cover the launcher screen, the
 * shared drawer on two screens, the settings screen, and how the website screen loads its URL.
 */
package com.lordabex.lordabex.android

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.model.ProductViewModel
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Returns the class name of the next activity the scenario's activity started, or null if none
     * was started. Reading it takes that intent off the shadow's queue, so each check sees only
     * the start that follows the previous one.
     */
    private fun <A : Activity> started(scenario: ActivityScenario<A>): String? {
        var name: String? = null
        scenario.onActivity { name = shadowOf(it).nextStartedActivity?.component?.className }
        return name
    }

    /**
     * Taps the text through rule.tap, then expects the given screen to start. The tapped text is
     * the assertion message, so a failure names the entry.
     */
    private fun tapAndCheckStarted(scenario: ActivityScenario<*>, text: String, screen: Class<*>) {
        rule.tap(text)
        @Suppress("UNCHECKED_CAST")
        assertEquals(text, screen.name, started(scenario as ActivityScenario<Activity>))
    }

    @Test
    fun launcherHomeShowsMenuDeviceAndConnectionAndEachEntryOpensItsScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The package's launch intent must resolve to MainActivity before that screen is opened.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            rule.onNodeWithText("Thermal scope", useUnmergedTree = true).assertIsDisplayed()
            rule.onNodeWithText("Disconnected").assertIsDisplayed()
            tapAndCheckStarted(scenario, "Product", ProductActivity::class.java)
            tapAndCheckStarted(scenario, "Preview", PreviewActivity::class.java)
            tapAndCheckStarted(scenario, "Settings", SettingActivity::class.java)
            tapAndCheckStarted(scenario, "Files", FileActivity::class.java)
        }
    }

    /**
     * Every drawer entry paired with the screen it should open; checkDrawer taps them in this
     * order.
     */
    private val pages = listOf("Home" to MainActivity::class.java, "Product" to ProductActivity::class.java,
        "Preview" to PreviewActivity::class.java, "Files" to FileActivity::class.java,
        "Settings" to SettingActivity::class.java, "Ballistic" to BallisticActivity::class.java)

    /**
     * Gets the screen's view model from the activity through ViewModelProvider and checks its
     * drawer flag three times: closed at first, open after the bar's button is tapped, and closed
     * after a tap outside. It then reopens the drawer before tapping each entry.
     */
    private fun <A : ComponentActivity, M : ViewModel> checkDrawer(
        screen: Class<A>,
        model: Class<M>,
        entries: List<Pair<String, Class<out Activity>>>,
        drawerOpen: (M) -> Boolean
    ) {
        ActivityScenario.launch(screen).use { scenario ->
            var vm: M? = null
            scenario.onActivity { vm = ViewModelProvider(it)[model] }
            assertFalse(drawerOpen(vm!!))
            // Assumes the first node matched by iconButton is the bar's menu button.
            rule.onAllNodes(iconButton).onFirst().performClick()
            rule.waitForIdle()
            assertTrue(screen.simpleName, drawerOpen(vm!!))
            rule.onNodeWithText("Home").assertIsDisplayed()
            // Clicks 5 px inside the right edge, halfway down the screen, which is outside the
            // open drawer.
            rule.onRoot().performTouchInput { click(centerRight.copy(x = right - 5f)) }
            rule.waitForIdle()
            assertFalse("${screen.simpleName} closes on a tap outside", drawerOpen(vm!!))
            for ((entry, page) in entries) {
                rule.onAllNodes(iconButton).onFirst().performClick()
                tapAndCheckStarted(scenario, entry, page)
            }
        }
    }

    @Test
    fun drawerOpensFromTheBarClosesOnATapOutsideAndOpensEveryPage() {
        // Every screen shows the same DrawerMenu: one full round on one screen, one entry from another.
        checkDrawer(ProductActivity::class.java, ProductViewModel::class.java, pages) { it.uiState.value.showDrawerMenu }
        // Only the last entry, Ballistic, is checked on the preview screen.
        checkDrawer(PreviewActivity::class.java, PreviewViewModel::class.java, pages.takeLast(1)) { it.uiState.value.showDrawerMenu }
    }

    /**
     * The privacy policy link must open WebsiteActivity with the policy's title resource as an int
     * "title" extra and the policy URL string as the "url" extra.
     */
    @Test
    fun settingsShowsVersionsAndPrivacyPolicyOpensTheWebsiteScreen() {
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            rule.onNodeWithText("App version").assertIsDisplayed()
            rule.onNodeWithText("0.95.9").assertIsDisplayed()
            rule.onNodeWithText("Firmware version").assertIsDisplayed()
            rule.onNodeWithText("---").assertIsDisplayed()
            rule.onNodeWithText("Privacy policy").performClick()
            scenario.onActivity {
                val next = shadowOf(it).nextStartedActivity
                assertEquals(WebsiteActivity::class.java.name, next.component!!.className)
                assertEquals(R.string.privacy_policy, next.getIntExtra("title", 0))
                assertEquals(it.getString(R.string.privacy_url), next.getStringExtra("url"))
            }
        }
    }

    /**
     * Starts WebsiteActivity with the given URL, checks the title, then passes the URL the page's
     * WebView last loaded to check.
     */
    private fun openWebsite(url: String, check: (ActivityScenario<WebsiteActivity>, String?) -> Unit) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebsiteActivity::class.java)
            .putExtra("title", R.string.privacy_policy).putExtra("url", url)
        ActivityScenario.launch<WebsiteActivity>(intent).use { scenario ->
            rule.onNodeWithText("Privacy policy").assertIsDisplayed()
            var loaded: String? = null
            scenario.onActivity { loaded = shadowOf(findView(it.window.decorView, WebView::class.java)!!).lastLoadedUrl }
            check(scenario, loaded)
        }
    }

    /**
     * A plain page URL is loaded unchanged. A URL ending in ".PDF" is loaded through a document
     * viewer with the original URL appended. Tapping the first icon button, the back arrow,
     * finishes the activity.
     */
    @Test
    fun websiteLoadsItsUrlAPdfThroughTheViewerAndTheBackArrowFinishes() {
        openWebsite("http://127.0.0.1/page.html") { _, loaded -> assertEquals("http://127.0.0.1/page.html", loaded) }
        openWebsite("http://127.0.0.1/privacy.PDF") { scenario, loaded ->
            assertEquals("https://docs.google.com/gview?embedded=true&url=http://127.0.0.1/privacy.PDF", loaded)
            rule.onAllNodes(iconButton).onFirst().performClick()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
