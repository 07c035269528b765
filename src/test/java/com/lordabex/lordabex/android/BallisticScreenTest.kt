/*
 * Drives the ballistic calculator screen of BallisticActivity from start to finish under
 * Robolectric, reading and writing its fields through Compose semantics. The single test follows a
 * set order. It checks the default values, loads a preset and resets it, picks a drag model, adds
 * and removes wind segments and turns Coriolis on. It then enters a full load and compares the
 * result rows with reference numbers. Last, it blanks a field to get the error text and shows that
 * a later valid calculation replaces it.
 */
package com.lordabex.lordabex.android

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BallisticScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<BallisticActivity>()

    /**
     * hasText looks at a node's text as well as its editable value, so a label substring is enough
     * to find the field. If two editable fields share that substring, onNode fails as ambiguous.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))

    /**
     * Reads the editable value, not the label, so it returns what was typed or prefilled.
     */
    private fun fieldText(label: String) =
        field(label).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /** The number in the result row of [label]. */
    private fun shown(label: String): Double {
        // hasText with an empty substring matches every node that has text, giving all texts in
        // tree order. The value is the entry right after the label, which must equal a whole text.
        // Only the part before the first space is parsed, so "1712 fps" gives 1712.0.
        val texts = rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        return texts[texts.indexOf(label) + 1].substringBefore(' ').toDouble()
    }

    /**
     * onAllNodesWithText matches the whole text by default. The unmerged tree also counts texts
     * nested inside merged rows.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    @Test
    fun formPresetsDragModelWindCoriolisCalculateAndErrors() {
        // Starts from the default profile.
        assertEquals("100.0", fieldText("Distance"))
        assertEquals("2800.0", fieldText("Muzzle velocity"))
        assertEquals("0.5", fieldText("Ballistic coefficient"))

        // The preset changes the coefficient, and New profile must bring back the default value
        // rather than keep the preset's.
        rule.tap("Load preset")
        rule.onNodeWithText("Presets").assertIsDisplayed()
        rule.tap("308 Winchester")
        assertEquals("0.45", fieldText("Ballistic coefficient"))
        rule.tap("New profile")
        assertEquals("0.5", fieldText("Ballistic coefficient"))

        // Drag models G1 to RA4.
        rule.onNode(SemanticsMatcher("drop-down arrow") {
            // Picks the one button node with a click action but neither text nor a content
            // description. onNode fails if none or several match.
            it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Role) == Role.Button
        }).performClick()
        // Every listed model must appear in the open menu before one is tapped.
        for (model in listOf("G2", "G5", "G6", "G7", "G8", "GL", "RA4")) rule.onNodeWithText(model).assertIsDisplayed()
        rule.tap("G7")
        // Some node must carry both the field label and G7, meaning the selector now shows the
        // pick.
        assertTrue(rule.onAllNodes(hasText("Drag model") and hasText("G7")).fetchSemanticsNodes().isNotEmpty())

        // Wind segments: add two, remove one.
        rule.onNodeWithText("Add wind segment").performScrollTo().performClick()
        rule.onNodeWithText("Add wind segment").performScrollTo().performClick()
        // Each wind segment shows one Speed label, so the count tracks segments: two after two
        // adds, one after removing the first.
        assertEquals(2, count("Speed"))
        rule.onAllNodesWithContentDescription("Remove")[0].performScrollTo().performClick()
        assertEquals(1, count("Speed"))

        // Coriolis on shows latitude and azimuth.
        assertEquals(0, count("Latitude (°)"))
        // The only toggleable node is taken as the Coriolis switch. Turning it on brings in the
        // Latitude and Azimuth fields filled next.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ToggleableState)).performScrollTo().performClick()
        field("Latitude").performScrollTo().performTextReplacement("45")
        field("Azimuth").performScrollTo().performTextReplacement("90")

        // A .308 G7 load at 500 yd: an independent point-mass solution gives -64.3 in and 1712 fps.
        for ((label, value) in listOf(
            "Distance" to "500", "Muzzle velocity" to "2650", "Ballistic coefficient" to "0.218", "Zero range" to "100",
            "Sight height" to "1.5", "Bullet weight" to "168", "Bullet length" to "1.215", "Humidity" to "0"
        )) {
            // Scrolls first because the form runs past the screen, then replaces the field's whole
            // text.
            field(label).performScrollTo().performTextReplacement(value)
        }
        rule.onNodeWithText("Calculate").performScrollTo().performClick()
        // The result comes back on the main thread, which the test holds until it next idles.
        assertEquals(1, count("Calculating…"))
        // waitUntil lets the main thread run between checks, which delivers the result. It fails
        // after 10 seconds.
        rule.waitUntil(10_000) { count("Trajectory") == 1 }
        // The reference drop in inches is divided by 36 to match the row: -64.3 / 36 ≈ -1.786,
        // accepted within ±0.014. The velocity may differ by up to 3.
        assertEquals(-64.3 / 36, shown("Drop"), 0.5 / 36)
        assertEquals(1712.0, shown("Velocity"), 3.0)
        for (row in listOf("Windage", "Time of flight", "Energy", "Max ordinate", "Spin drift", "Coriolis, horizontal", "Stability", "Temperature-adjusted velocity")) {
            assertTrue(row, count(row) >= 1)
        }
        // One Range header and at least six texts containing " yd" stand for the trajectory table
        // rows.
        assertTrue("trajectory rows", count("Range") == 1 && rule.onAllNodesWithText(" yd", substring = true, useUnmergedTree = true).fetchSemanticsNodes().size >= 6)

        // An empty field gives the error instead; a later good calculation clears it.
        field("Distance").performTextReplacement("")
        // With Distance empty, the calculation must show the error and drop the Trajectory
        // section.
        rule.onNodeWithText("Calculate").performScrollTo().performClick()
        rule.waitUntil(10_000) { count("Error: 输入参数无效") == 1 }
        assertEquals(0, count("Trajectory"))
        // A valid distance again must bring back the result and remove the error text.
        field("Distance").performTextReplacement("200")
        rule.onNodeWithText("Calculate").performScrollTo().performClick()
        rule.waitUntil(10_000) { count("Trajectory") == 1 }
        assertEquals(0, count("Error: 输入参数无效"))
    }
}
