/*
 * Wraps content in a Material 3 dark scheme with a black background. The primary, secondary,
 * surface and text colours come from the app's colour resources, so the theme follows those
 * resource values.
 */
package com.lordabex.lordabex.android

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

/**
 * The app's theme: dark, with the colours from R.color.
 */
@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    val colorScheme = darkColorScheme(
        primary = colorResource(R.color.active_color),
        onPrimary = Color.Black,
        secondary = colorResource(R.color.highlight_font_color),
        background = Color.Black,
        onBackground = colorResource(R.color.primary_font_color),
        surface = colorResource(R.color.list_bg_color),
        onSurface = colorResource(R.color.primary_font_color)
    )
    // Only the colour scheme is set; typography and shapes keep MaterialTheme's defaults.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
