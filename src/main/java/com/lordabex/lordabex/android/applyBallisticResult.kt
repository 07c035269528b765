/*
 * Publishes a finished calculation into the shared output and error states, keeping exactly one of
 * them non-null.
 */
package com.lordabex.lordabex.android

import androidx.compose.runtime.MutableState
import com.lordabex.lordabex.ballistic.model.BallisticOutput

internal fun applyBallisticResult(
    result: BallisticOutput,
    invalidInputText: String,
    ballisticsOutput: MutableState<BallisticOutput?>,
    errorMessage: MutableState<String?>
) {
    // Failed results are hidden, and their own message, or else the fallback text, is shown.
    if (result.success) {
        ballisticsOutput.value = result
        errorMessage.value = null
    } else {
        ballisticsOutput.value = null
        errorMessage.value = result.errorMessage ?: invalidInputText
    }
}
