package com.lordabex.lordabex.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

// Producer for the CreationExtras used by viewModels: the given producer's
// extras, or the activity's defaults when there are none.
class FileActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Supplied extras replace the activity defaults entirely; the two are never merged.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
