package com.lordabex.lordabex.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.CommonViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launcherShowsTheFourHomeMenuEntries() {
        AppConfig.initContext(ApplicationProvider.getApplicationContext())
        CommonViewModel.boot(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use {
            for (entry in listOf("Product", "Preview", "Settings", "Files")) {
                rule.onNodeWithText(entry).assertIsDisplayed()
            }
            rule.onNodeWithText("Disconnected").assertIsDisplayed()
        }
    }
}
