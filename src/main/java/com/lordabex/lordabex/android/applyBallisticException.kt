/*
 * Switches the shared output and error states to an error display when a calculation throws.
 */
package com.lordabex.lordabex.android

import androidx.compose.runtime.MutableState
import com.lordabex.lordabex.ballistic.model.BallisticOutput

internal fun applyBallisticException(
    e: Exception,
    invalidInputText: String,
    ballisticsOutput: MutableState<BallisticOutput?>,
    errorMessage: MutableState<String?>
) {
    ballisticsOutput.value = null
    // Exceptions without a message show the fallback text instead.
    errorMessage.value = e.message ?: invalidInputText
}
