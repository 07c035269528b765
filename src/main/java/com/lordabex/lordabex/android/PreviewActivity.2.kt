package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.android.view.DrawerMenu
import com.lordabex.lordabex.android.view.LeftMenuView
import com.lordabex.lordabex.android.view.NavBar
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class PreviewActivity : ComponentActivity(),
    SurfaceHolder.Callback,
    IGarlevikPlayerCallback {

    companion object

    /**
     * A plain field, not Compose state, so changing it does not recompose the view by itself.
     */
    private var isLandscape: Boolean = false

    // Preview screen: video view, side or bottom menus and the sliding drawer.
    @Composable
    fun PreviewView() {
        val model = viewModel<PreviewViewModel>()
        val uiState by model.uiState.collectAsState()
        val interactionSource = remember { MutableInteractionSource() }
        // The drawer slides between a 180 dp shift to the left when closed and no shift when open,
        // over 200 ms.
        val drawerOffset by animateFloatAsState(
            targetValue = if (uiState.showDrawerMenu) 0f else -180f,
            animationSpec = tween(200),
            label = ""
        )
        DLog.e(simpleClassName(), "PreviewView is landscape: $isLandscape")

        // A tap anywhere on the background closes the drawer with no ripple. Submenus close only
        // in portrait, so landscape side menus stay open.
        Box(
            modifier = Modifier
                .background(Color.Black)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        model.closeDrawerMenu()
                        if (!isLandscape) {
                            model.closeAllSubmenu()
                        }
                    }
                )
        ) {

            RtspView(Modifier.align(Alignment.Center))

            // Landscape puts menus at both sides, while portrait uses a top bar and bottom menus.
            if (isLandscape) {
                LeftMenuView(
                    modifier = Modifier.align(Alignment.TopStart), { model.openDrawerMenu() }
                )
                RightMenuView(Modifier.align(Alignment.TopEnd))

            } else {
                NavBar(
                    titleRes = R.string.preview_title,
                    openMenuAction = { model.openDrawerMenu() }
                ) {
                }
                BottomMenus(Modifier.align(Alignment.BottomStart))
            }

            // Declared last so the drawer draws above the video and menus. The offset is the
            // animated value read as dp.
            DrawerMenu(modifier = Modifier
                .align(Alignment.TopStart)
                .offset(x = drawerOffset.dp))
        }
    }

}
