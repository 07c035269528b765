/*
 * Checks device discovery and the connection life cycle against a ScopeStandIn object that
 * announces a model and serial, serves device information and records the calls it gets.
 * Activities are launched one after another. State is read from CommonViewModel.shared and
 * DeviceModel.current, which outlive each activity, so the connection made under the main screen
 * is still seen by the product and settings screens. The scope is then stopped with listening
 * restarted, and the state must fall back to disconnected and empty. Finally, a second model must
 * be found and given its own talk class.
 */
package com.lordabex.lordabex.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.model.DeviceModel
import com.lordabex.lordabex.model.DeviceTalkCE210
import com.lordabex.lordabex.model.ProductType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ScopeStandIn

@RunWith(RobolectricTestRunner::class)
class DeviceConnectionTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Each scope serves its files from a new temporary folder, removed after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Polls the shared connect label until it holds the connected or the disconnected string
     * resource.
     */
    private fun waitConnected(connected: Boolean) = waitFor {
        CommonViewModel.shared.connectLabel.value == if (connected) R.string.connected else R.string.disconnected
    }

    @Test
    fun theAppFindsTheAnnouncedScopeConnectsShowsItAndListensAgainWhenItGoes() {
        val scope = ScopeStandIn("CE-650", "SN650", folder.newFolder()).start()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                waitConnected(true)
                // The app reaches the scope on the loopback address.
                assertEquals("127.0.0.1", DeviceService.getCurrentIp())
                waitFor { DeviceModel.current.onProductType.value == ProductType.CE650 }
                waitFor { CommonViewModel.shared.deviceFw.value == scope.firmware }
                rule.onNodeWithText("CE-650").assertIsDisplayed()
                rule.onNodeWithText("Connected").assertIsDisplayed()
            }
            ActivityScenario.launch(ProductActivity::class.java).use {
                // The product screen must show the serial and the firmware and hardware versions
                // the scope reports.
                for (text in listOf("Connected", "SN: SN650", "FW: FW-1.2.3", "HW: HW-4")) {
                    rule.onNodeWithText(text).assertIsDisplayed()
                }
                assertEquals(R.drawable.ce650, CommonViewModel.shared.deviceDemoDrawable.value)
            }
            ActivityScenario.launch(SettingActivity::class.java).use {
                rule.onNodeWithText("FW-1.2.3").assertIsDisplayed()
            }
            // Listening stopped and started again polls on, so the scope's going shows below.
            DeviceModel.current.stopListen()
            DeviceModel.current.startListen()
        } finally {
            // Stopped in finally so a failing assertion does not leave the scope running.
            scope.stop()
        }
        // With the scope gone, the product screen must show the disconnected label and placeholder
        // firmware and serial texts.
        ActivityScenario.launch(ProductActivity::class.java).use {
            waitConnected(false)
            rule.onNodeWithText("Disconnected").assertIsDisplayed()
            rule.onNodeWithText("FW: ---").assertIsDisplayed()
            waitFor { DeviceModel.current.onDeviceDescription.value!!.isEmpty }
            rule.onNodeWithText("SN: ---").assertIsDisplayed()
        }
        // Once disconnected, the product type falls back to CE19 with an empty description.
        waitFor { DeviceModel.current.onProductType.value == ProductType.CE19 && DeviceModel.current.onDeviceDescription.value!!.isEmpty }

        // Listening again: a CE210 that announces itself is found and gets its own talk.
        val ce210 = ScopeStandIn("CE210", "SN210", folder.newFolder()).start()
        try {
            waitConnected(true)
            // The talk class follows the announced model, and a recorded getDeviceInfo call shows
            // that the app queried the device.
            waitFor { DeviceService.getTalk() is DeviceTalkCE210 && DeviceModel.current.onProductType.value == ProductType.CE210 }
            assertTrue(ce210.calls.any { it.startsWith("getDeviceInfo") })
        } finally {
            ce210.stop()
        }
        // Waits for the disconnected label so the test does not end while connected.
        waitConnected(false)
    }
}
