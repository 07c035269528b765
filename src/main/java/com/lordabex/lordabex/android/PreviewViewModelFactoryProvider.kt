/*
 * Wraps an activity as a callable that reads the activity's default ViewModel factory again on
 * each call.
 */
package com.lordabex.lordabex.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PreviewViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
