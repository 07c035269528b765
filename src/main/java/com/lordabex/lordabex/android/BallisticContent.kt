/*
 * Holds reusable composable lambdas for labels, titles and icons, each created once as a val so
 * every use passes the same instance to a content slot. The ones with BoxScope or RowScope
 * receivers fit only slots that supply that scope, such as button content; the rest fit plain
 * content slots.
 */
package com.lordabex.lordabex.android

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Shared composable content lambdas used by the ballistic screen.
public object BallisticContent {
    /**
     * Emits no UI, for a BoxScope slot that takes content but shows none.
     */
    internal val emptyBox: @Composable BoxScope.() -> Unit = {
    }

    internal val loadPresetLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ballistic_load_preset))
    }

    internal val newProfileLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ballistic_new_profile))
    }

    internal val windStartLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_wind_start))
    }

    internal val windEndLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_wind_end))
    }

    internal val windSpeedLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_wind_speed))
    }

    /**
     * Shows the degree unit string as the caption, so the direction field is labelled by its unit.
     */
    internal val windDirectionLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.unit_deg))
    }

    /**
     * The only icon here given a content description, so accessibility services can announce the
     * remove action.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, stringResource(R.string.ballistic_remove))
    }

    /**
     * The icon has no description because the text beside it names the action; it is 18dp with a
     * 4dp gap.
     */
    internal val addWindLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, null, Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.ballistic_add_wind))
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val presetsTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_presets))
    }

    internal val dragModelLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_drag_model))
    }

    /**
     * Decorative arrow with no content description.
     */
    internal val dropDownIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.ArrowDropDown, null)
    }
}
