/*
 * Clears the shared flag that marks a calculation as in progress.
 */
package com.lordabex.lordabex.android

import androidx.compose.runtime.MutableState

internal fun stopCalculating(isCalculating: MutableState<Boolean>) {
    isCalculating.value = false
}
