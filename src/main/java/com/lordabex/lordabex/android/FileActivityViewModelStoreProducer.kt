package com.lordabex.lordabex.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// Producer for the ViewModelStore used by viewModels. Mirrors
// `this.viewModelStore` on ComponentActivity.
class FileActivityViewModelStoreProducer(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // Fetched at call time, so every caller shares the activity's own store.
        return activity.viewModelStore
    }
}
