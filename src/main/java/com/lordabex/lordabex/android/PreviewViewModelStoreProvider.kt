/*
 * Wraps an activity as a callable that returns the activity's ViewModelStore each time it is
 * invoked.
 */
package com.lordabex.lordabex.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PreviewViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
