/*
 * Shows a product screen in Compose: a nav bar, a cropped background image, and a device picture
 * with a connection label and serial, firmware and hardware lines, with a sliding drawer menu on
 * top. The orientation is read once in onCreate and decides whether the device picture and text
 * sit side by side or stacked. Whether the drawer is shown comes from ProductViewModel's uiState:
 * the nav bar opens it and a tap on the screen closes it. Device details are read from the shared
 * CommonViewModel each time ProductInfo composes.
 */
package com.lordabex.lordabex.android

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lordabex.lordabex.android.model.CommonViewModel
import com.lordabex.lordabex.android.model.ProductViewModel
import com.lordabex.lordabex.android.view.DrawerMenu
import com.lordabex.lordabex.android.view.NavBar

class ProductActivity : ComponentActivity() {

    private val white = Color.White
    /**
     * Set in onCreate before setContent runs, so ProductView sees the real orientation on its
     * first composition. These are plain vars, so changing them later does not trigger
     * recomposition.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    private var isLandscape = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        orientation = resources.configuration.orientation
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        setContent {
            MyApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    ProductView()
                }
            }
        }
    }

    @Composable
    fun ProductView() {
        // Within this activity's content, both viewModel() calls use the activity as the
        // ViewModelStoreOwner, so this and ProductInfo share one ProductViewModel.
        val productViewModel: ProductViewModel = viewModel()
        val uiState by productViewModel.uiState.collectAsState()

        val interactionSource = remember { MutableInteractionSource() }

        // The drawer's x offset moves between 0 when shown and -180 when hidden, over 200 ms. For
        // example, opening slides it from -180 dp to 0 dp.
        val drawerXPosition = animateFloatAsState(
            targetValue = if (uiState.showDrawerMenu) 0F else -180F,
            animationSpec = tween(200), label = ""
        )

        // A null indication means a tap shows no ripple. Any tap that reaches this Box closes the
        // drawer, even when it is already closed.
        Box(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                ) {
                    productViewModel.closeDrawerMenu()
                }
                .fillMaxSize()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The menu button only opens the drawer. Closing is left to the tap handler on the
                // outer Box.
                NavBar(
                    title = R.string.product_title,
                    onClick = {
                        productViewModel.openDrawerMenu()
                    }
                ) { }

                // Children of a Box are drawn in order, so the background image comes first and
                // the product info is drawn over it.
                Box(modifier = Modifier.fillMaxSize()) {
                    Image(
                        painter = painterResource(id = R.drawable.bg2),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                    )

                    // ProductInfo emits two children, the image and the text column. A Row puts
                    // them side by side and a Column stacks them, with 20 dp between them in both
                    // cases.
                    if (isLandscape) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier.align(Alignment.Center)
                        ) {
                            ProductInfo()
                        }
                    } else {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.align(Alignment.Center)
                        ) {
                            ProductInfo()
                        }
                    }
                }
            }

            // The drawer is the last child of the outer Box, so it is drawn over the nav bar and
            // the content. Its animated float is applied as a dp offset.
            DrawerMenu(
                Modifier.offset(x = drawerXPosition.value.dp)
            )
        }
    }

    @Composable
    fun ProductInfo() {
        val productViewModel: ProductViewModel = viewModel()
        val uiState by productViewModel.uiState.collectAsState()
        val commonViewModelInstance = CommonViewModel.shared

        // deviceDemoDrawable holds a drawable resource id, which painterResource turns into a
        // painter.
        val productImage = painterResource(id = commonViewModelInstance.deviceDemoDrawable.value)
        Image(
            painter = productImage,
            contentDescription = "",
            contentScale = ContentScale.Fit,
            modifier = Modifier.size(300.dp, 200.dp)
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // connectLabel holds a string resource id and goes through stringResource. The other
            // three lines are raw values with a fixed prefix.
            WhiteText(stringResource(commonViewModelInstance.connectLabel.value))
            WhiteText("SN: ${commonViewModelInstance.deviceSn.value}")
            WhiteText("FW: ${commonViewModelInstance.deviceFw.value}")
            WhiteText("HW: ${commonViewModelInstance.deviceHw.value}")
        }
    }

    /**
     * fontSize is a plain Int in sp, and it defaults to 14 when not given.
     */
    @Composable
    fun WhiteText(text: String, fontSize: Int = 14) {
        Text(
            text = text,
            color = white,
            fontSize = fontSize.sp,
        )
    }
}
