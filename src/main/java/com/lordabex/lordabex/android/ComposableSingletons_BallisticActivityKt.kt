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
public object `ComposableSingletons$BallisticActivityKt` {
    /**
     * Emits nothing, so any BoxScope slot given this content stays empty.
     */
    internal val `lambda$-1412865536`: @Composable BoxScope.() -> Unit = {
    }

    internal val `lambda$1928803314`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ballistic_load_preset))
    }

    internal val `lambda$1312775977`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ballistic_new_profile))
    }

    internal val `lambda$641755500`: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_wind_start))
    }

    internal val `lambda$1288853205`: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_wind_end))
    }

    internal val `lambda$883565428`: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_wind_speed))
    }

    internal val `lambda$478277651`: @Composable () -> Unit = {
        Text(stringResource(R.string.unit_deg))
    }

    /**
     * Unlike the other icons here, this one has a content description, because the lambda holds no
     * text to label it.
     */
    internal val `lambda$-34983763`: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, stringResource(R.string.ballistic_remove))
    }

    /**
     * The icon's content description is null, so accessibility services skip it and read the text
     * label instead. That gives an 18dp icon and a 4dp gap before the label.
     */
    internal val `lambda$1445004882`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, null, Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.ballistic_add_wind))
    }

    internal val `lambda$-1500227358`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$1112021179`: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_presets))
    }

    internal val `lambda$658986680`: @Composable () -> Unit = {
        Text(stringResource(R.string.ballistic_drag_model))
    }

    /**
     * A null description marks the arrow as decorative to accessibility services.
     */
    internal val `lambda$1140743863`: @Composable () -> Unit = {
        Icon(Icons.Outlined.ArrowDropDown, null)
    }
}
