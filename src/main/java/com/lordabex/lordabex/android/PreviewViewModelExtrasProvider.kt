/*
 * Supplies ViewModel creation extras for an activity. It prefers a caller-supplied producer and
 * otherwise uses the activity's own default extras.
 */
package com.lordabex.lordabex.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class PreviewViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The activity defaults are used both when no producer was given and when the producer
        // returns null.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
