package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    private var isLandscape: Boolean = false
    private var rightMenuBgColor: Color = Color.Unspecified
    private var bottomSubMenuBgColor: Color = Color.Unspecified

    /**
     * Shows the camera mode choices as a full-height right column in landscape or a full-width
     * bottom strip otherwise; both branches reuse CameraModeChoice.
     */
    @Composable
    fun CameraModeSubmenu(modifier: Modifier) {
        val viewModel: PreviewViewModel = viewModel()

        if (isLandscape) { // Right sub menu
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .background(rightMenuBgColor),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Keyed on viewModel so the same close lambda is kept across recompositions and
                // rebuilt only if the view model instance changes.
                CloseButton(remember(viewModel) { { viewModel.displayCameraModeSubmenu(false) } })

                Spacer(modifier = Modifier.height(10.dp))

                // Only this inner column scrolls, so the close button stays pinned above while a
                // long list of choices remains reachable.
                Column(
                    modifier = Modifier
                        .verticalScroll(ScrollState(0)),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CameraModeChoice()
                }
            }
        } else { // Bottom sub menu
            // Unlike the landscape menu, this branch has no close button.
            Box(
                modifier = modifier
                    .background(bottomSubMenuBgColor)
                    // Swallows clicks so they don't reach the preview underneath
                    .clickable(onClick = remember { { } })
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Fixed 100dp height; horizontal scrolling lets the choices exceed the screen
                // width.
                Row(
                    modifier = Modifier
                        .horizontalScroll(ScrollState(0))
                        .align(Alignment.Center)
                        .height(100.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CameraModeChoice()
                }
            }
        }
    }

}
