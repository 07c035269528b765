package com.lordabex.lordabex.android

import android.view.SurfaceHolder
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garlevik.fliveplayer.IGarlevikPlayerCallback
import com.lordabex.lordabex.android.model.PreviewViewModel
import com.lordabex.lordabex.model.ProductType
import com.lordabex.lordabex.model.PseudoColor
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class PreviewActivity : ComponentActivity(), SurfaceHolder.Callback, IGarlevikPlayerCallback {

    // Lays out the pseudo-color choice buttons; the last ones depend on the connected product.
    @Composable
    fun PseudoChoices() {
        val model = viewModel<PreviewViewModel>()
        // Collecting as state recomposes this block when uiState changes, so the trailing buttons
        // switch when the product changes.
        val state by model.uiState.collectAsState()

        //hot mode
        PseudoColorButton(R.drawable.ir_mode, R.string.red_heat) {
            model.changePseudoColor(PseudoColor.RedHeat)
        }

        PseudoColorButton(R.drawable.white_mode, R.string.white_heat) {
            model.changePseudoColor(PseudoColor.WhiteHeat)
        }

        PseudoColorButton(R.drawable.gray_mode, R.string.black_heat) {
            model.changePseudoColor(PseudoColor.BlackHeat)
        }

        // This runs on every recomposition, so it logs each time the state changes.
        DLog.e(simpleClassName(), "====> PseudoChoices state.product: ${state.product}")
        // Only CE210 gets IronRed and GreenHeat. Every other product value falls to the else
        // branch and shows Fusion, Bird and Sky instead.
        if (state.product == ProductType.CE210) {
            PseudoColorButton(R.drawable.iron_red_mode, R.string.iron_red) {
                model.changePseudoColor(PseudoColor.IronRed)
            }
            PseudoColorButton(R.drawable.green_heat, R.string.green_heat) {
                model.changePseudoColor(PseudoColor.GreenHeat)
            }
        } else {
            PseudoColorButton(R.drawable.fusion_mode, R.string.fusion) {
                model.changePseudoColor(PseudoColor.Fusion)
            }
            PseudoColorButton(R.drawable.bird, R.string.bird) {
                model.changePseudoColor(PseudoColor.Bird)
            }
            PseudoColorButton(R.drawable.sky, R.string.sky) {
                model.changePseudoColor(PseudoColor.Sky)
            }
        }
    }

}
