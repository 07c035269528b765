package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    private var isLandscape = false

    private var rightMenuBgColor = Color.Transparent
    private var bottomSubMenuBgColor = Color.Transparent

    /**
     * Shows the imaging choices in landscape as a full-height column with a close button, using
     * the right-menu colour. Otherwise they appear as a full-width bar using the bottom-submenu
     * colour.
     */
    @Composable
    fun ImagingSubmenu(modifier: Modifier) {
        val viewModel: PreviewViewModel = viewModel()
        viewModel.uiState.collectAsState()
        if (isLandscape) {
            Column(modifier = modifier
                    .fillMaxSize()
                    .background(rightMenuBgColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the landscape layout has a close button. Hiding the submenu goes through
                // the view model.
                CloseButton {
                    viewModel.displayImagingSubmenu(false) }
                Spacer(modifier = Modifier.height(10.dp))
                Column(modifier = Modifier.verticalScroll(ScrollState(0)).fillMaxWidth().padding(horizontal = 5.dp),
                        verticalArrangement = Arrangement.spacedBy(15.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                    ImagingChoices()
                }
            }
        } else {
            Box(
                modifier
                    .background(bottomSubMenuBgColor)
                    .clickable { }
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    Modifier.verticalScroll(ScrollState(0)).align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each choice in the bottom bar is 80 dp wide, with 20 dp between choices.
                    ImagingChoices(modifier = Modifier.width(80.dp))
                }
            }
        }
    }
}
