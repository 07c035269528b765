package com.lordabex.lordabex.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import org.robolectric.Shadows.shadowOf

/**
 * Waits for work on the app's own threads: runs the main looper until the condition holds.
 */
fun waitFor(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(50)
    }
}

/**
 * Whether no thread is running code of the given class (or of its lambdas and inner classes).
 */
fun noThreadIn(type: Class<*>) =
    Thread.getAllStackTraces().values.none { trace -> trace.any { it.className.startsWith(type.name) } }

/**
 * Taps the control labelled exactly `text`. A screen's own clickable background may merge the
 * same text; the control is the last such node.
 */
fun ComposeTestRule.tap(text: String) {
    onAllNodes(SemanticsMatcher("tap target $text") {
        it.config.getOrNull(SemanticsActions.OnClick) != null &&
            it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(text)
    }).onLast().performClick()
    waitForIdle()
}

/**
 * An icon that is a button of its own: clickable, with an empty description and no text.
 */
val iconButton = SemanticsMatcher("icon button") {
    it.config.getOrNull(SemanticsActions.OnClick) != null &&
        it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") &&
        it.config.getOrNull(SemanticsProperties.Text) == null
}

/**
 * The first view of the given type in the tree under view.
 */
fun <T : View> findView(view: View, type: Class<T>): T? = when {
    type.isInstance(view) -> type.cast(view)
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), type) }
    else -> null
}
