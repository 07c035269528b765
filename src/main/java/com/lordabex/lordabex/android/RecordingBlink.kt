/*
 * Makes a Compose alpha state blink between 1 and 0 every 500 ms until the calling coroutine is
 * cancelled.
 */
package com.lordabex.lordabex.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun recordingBlink(alpha: MutableState<Float>) {
    alpha.value = 1.0f
    delay(500)

    while (true) {
        alpha.value = 0f
        delay(500)
        alpha.value = 1.0f
        delay(500)
    }
}
