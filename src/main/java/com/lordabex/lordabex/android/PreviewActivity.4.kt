package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.view.LabelButton

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    private var rightMenuBgColor = Color(0xFF403B39)
    private val rightMenuWidth = 140
    private val rightMenuSize = 20

    @Composable
    fun RightMenuView(
        modifier: Modifier = Modifier,
    ) {

        // Each composable asks for the view model separately, but inside this activity they all
        // get the same activity-scoped instance, so menu buttons and submenus share one state.
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()

        Box(
            modifier
                .fillMaxHeight()
                .background(rightMenuBgColor)
                .width(rightMenuWidth.dp), contentAlignment = Alignment.TopStart
        ) {

            // A 100dp column centred in the 140dp box leaves 20dp on each side.
            val rightModifier = Modifier
                .width(100.dp)
                .align(Alignment.Center)

            // Right Main Menu

            RightMainMenuView(rightModifier)

            // Submenu

            if (uiState.showPseudoColorSubmenu) {
                // Drawn after the main menu inside the same Box, so an open submenu covers it,
                // anchored at the Box's top-start.
                PseudoColorSubmenu(Modifier)
            }

            // The submenu flags are independent; if several are true at once, the submenus are
            // stacked over one another.
            if (uiState.showCameraModeSubmenu) {
                CameraModeSubmenu(Modifier)
            }

            if (uiState.showImagingSubmenu) {
                ImagingSubmenu(Modifier)
            }

        }
    }

    @Composable
    fun RightMainMenuView(
        modifier: Modifier
    ) {

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // 伪彩色按钮

            PseudoMenuButton()

            // 模式按钮

            ModeMenuButton()

            // 镜头按钮

            CameraMenuButton()

            // 成像按钮

            ImagingMenuButton()
        }

    }

    /**
     * 伪彩色按钮
     */
    @Composable
    fun PseudoMenuButton() {
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()

        LabelButton(
            imageVector = Icons.Outlined.Palette,
            labelResId = R.string.pseudo_color,
            iconSize = rightMenuSize
        ) {
            // Reads the flow's current value at click time rather than the collected snapshot, so
            // each tap flips whatever is shown now: hidden opens, open closes.
            model.displayPseudoColorSubmenu(!model.uiState.value.showPseudoColorSubmenu)
        }

    }

    /**
     * 模式按钮
     */
    @Composable
    fun ModeMenuButton() {
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()

        LabelButton(
            imageVector = Icons.Outlined.PhotoCamera,
            labelResId = R.string.mode,
            iconSize = rightMenuSize
        ) {
            model.displayCameraModeSubmenu(!model.uiState.value.showCameraModeSubmenu)
        }

    }

}
