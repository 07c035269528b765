package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    private var isLandscape = false
    private var bottomSubMenuBgColor: Color = Color.Transparent
    private var rightMenuBgColor: Color = Color.Transparent


    // The pseudo colour submenu, laid out as a column in landscape
    // and as a scrollable row in portrait.
    @Composable
    fun PseudoColorSubmenu(modifier: Modifier) {
        // viewModel() returns the instance held by the current ViewModelStoreOwner, so closing
        // here updates the same model the rest of the screen reads.
        val vm = viewModel<PreviewViewModel>()
        // isLandscape is a plain field, not Compose state, so changing it alone does not switch
        // layouts; the switch shows on the next recomposition.
        if (isLandscape) {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .background(color = rightMenuBgColor),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The close button only asks the view model to hide the submenu; this composable
                // keeps no visibility flag of its own.
                CloseButton {vm.displayPseudoColorSubmenu(false)}
                // Allow scrolling if the choices don't fit
                Column(
                    modifier = Modifier.verticalScroll(ScrollState(0)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ){
                    PseudoChoices()
                }
            }
        } else { // Portrait
            Box(
                modifier = modifier
                    .background(color = bottomSubMenuBgColor)
                    .clickable {} // To intercept clicks
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Fixed 100.dp height, with 20.dp between choices, so the bar keeps its size
                // however many choices there are.
                Row(
                    modifier = Modifier
                        .horizontalScroll(state = ScrollState(0))
                        .align(Alignment.Center)
                        .height(100.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    PseudoChoices()
                }
            }
        }
    }
}
