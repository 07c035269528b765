package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    // Bottom menu bar: a column of optional submenus above a row of menu buttons,
    // driven by the view model's state.
    @Composable
    private fun BottomMenus(modifier: Modifier = Modifier) {
        // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
        // composables under the same owner share one PreviewViewModel and its state.
        val previewViewModel: PreviewViewModel = viewModel()
        // Each new uiState value recomposes this menu, so changing a submenu flag in the view
        // model shows or hides that submenu.
        val uiState by previewViewModel.uiState.collectAsState()
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The flags are checked independently, so several submenus can show at once, stacked
            // in this order above the button bar.
            if (uiState.showPseudoColorSubmenu) {
                PseudoColorSubmenu(modifier = Modifier.fillMaxWidth())
            }
            if (uiState.showCameraModeSubmenu) {
                CameraModeSubmenu(modifier = Modifier.fillMaxWidth())
            }
            if (uiState.showImagingSubmenu) {
                ImagingSubmenu(modifier = Modifier.fillMaxWidth())
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .background(colorResource(R.color.color_primary)),
                contentAlignment = Alignment.TopStart
            ) {
                // The Row's own align(Center) overrides the Box's TopStart contentAlignment.
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    PseudoMenuButton()
                    ModeMenuButton()
                    CameraMenuButton()
                    ImagingMenuButton()
                }
            }
        }
    }

}
