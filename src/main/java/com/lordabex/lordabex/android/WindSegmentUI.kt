/*
 * Holds one wind segment's editable text values with an integer id, as one immutable value.
 */
package com.lordabex.lordabex.android

import androidx.compose.ui.text.input.TextFieldValue

/**
 * Data-class equality compares all five fields, so cursor or selection changes in any
 * TextFieldValue make segments unequal.
 */
data class WindSegmentUI(
    val id: Int,
    val start: TextFieldValue,
    val end: TextFieldValue,
    val speed: TextFieldValue,
    val direction: TextFieldValue,
)
