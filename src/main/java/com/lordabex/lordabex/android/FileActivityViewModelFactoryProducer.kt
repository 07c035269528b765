package com.lordabex.lordabex.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// Producer for the default Factory used by viewModels. Mirrors
// `this.defaultViewModelProviderFactory` on ComponentActivity.
class FileActivityViewModelFactoryProducer(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Read on every call rather than captured once, so each caller gets the activity's default
        // factory at that moment.
        return activity.defaultViewModelProviderFactory
    }
}
