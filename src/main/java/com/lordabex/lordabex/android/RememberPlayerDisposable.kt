/*
 * Provides a disposable-effect result whose dispose performs no work.
 */
package com.lordabex.lordabex.android

import androidx.compose.runtime.DisposableEffectResult

class RememberPlayerDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
