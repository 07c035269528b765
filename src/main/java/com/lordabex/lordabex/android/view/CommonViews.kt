/*
 * Shared Compose pieces for the app's screens: a side drawer, a narrow left menu rail, a top
 * navigation bar, a divider and two button helpers. The drawer navigates by posting
 * AppEvent.enterPage through RxPublisher with a Pair of the current Context and a page identifier,
 * and whatever subscribes to that event performs the page change. LeftMenuView and NavBar do not
 * navigate; they pass clicks to lambdas the caller supplies. Colors and heights come from app
 * resources, so the drawer's home row and NavBar both use the navbar_height dimension.
 */
package com.lordabex.lordabex.android.view

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lordabex.lordabex.android.R
import com.lordabex.lordabex.android.util.AppEvent
import com.lordabex.lordabex.android.util.AppPage
import com.lordabex.lordabex.android.util.RxPublisher

/**
 * A 180dp-wide, full-height panel with a home row at the top, a thin rule under it, and a list of
 * page entries below.
 */
@Composable
fun DrawerMenu(modifier: Modifier = Modifier) {
    val primaryFontColor = colorResource(id = R.color.primary_font_color)
    // The Context is read here, during composition, because the onClick lambda is not composable
    // and cannot read LocalContext itself; the lambda captures it into the event payload.
    val context = LocalContext.current

    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(180.dp)
            .background(colorResource(id = R.color.color_primary)),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer has no size, and the column spaces its children by 0dp, so it adds no gap.
        Spacer(Modifier)

        Row(
            modifier = Modifier
                .height(dimensionResource(R.dimen.navbar_height))
                .clickable(onClick = {
                    RxPublisher.post(AppEvent.enterPage, Pair(context, AppPage.main))
                }),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Icon(
                imageVector = Icons.Outlined.Home,
                contentDescription = "",
                modifier = Modifier.size(30.dp),
                tint = primaryFontColor
            )
            Text(stringResource(id = R.string.home), color = primaryFontColor)
        }

        // A 1dp-high, full-width bar in the font color that separates the home row from the page
        // list.
        Spacer(Modifier.height(1.dp).fillMaxWidth().background(primaryFontColor))
        Spacer(Modifier.height(20.dp))

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // With spacedBy(15.dp), this empty first child still counts as a child, so a 15dp gap
            // appears before the first entry.
            Spacer(Modifier)
            // Entries appear in this order, and each one posts the AppPage value passed to it.
            DrawerMenuItem(R.drawable.product, R.string.product_title, AppPage.product)
            DrawerMenuItem(R.drawable.select_view, R.string.preview_title, AppPage.preview)
            DrawerMenuItem(R.drawable.file, R.string.file_title, AppPage.file)
            DrawerMenuItem(R.drawable.setting, R.string.settings, AppPage.setting)
            DrawerMenuItem(R.drawable.ic_ballistic, R.string.ballistic_title, AppPage.ballistic)
        }
    }
}

/**
 * image is a drawable resource id and text is a string resource id. page becomes the second
 * element of the posted Pair. The whole row, icon and label together, is the tap target.
 */
@Composable
fun DrawerMenuItem(image: Int, text: Int, page: String) {
    val context = LocalContext.current
    Row(
        modifier = Modifier.clickable(onClick = {
            RxPublisher.post(
                AppEvent.enterPage,
                Pair(context, page)
            )
        }),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Image(
            painter = painterResource(image),
            contentDescription = "",
            modifier = Modifier.size(20.dp),
            contentScale = ContentScale.Fit
        )
        Text(stringResource(id = text), color = colorResource(id = R.color.primary_font_color))
    }
}

/**
 * A 100dp-wide, full-height rail holding one menu LabelButton, which receives the caller's onClick
 * unchanged.
 */
@Composable
fun LeftMenuView(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .width(100.dp)
            .fillMaxHeight()
            .background(colorResource(id = R.color.left_menu_bg_color)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(15.dp))

        LabelButton(
            glyph = Icons.Outlined.Menu,
            text = R.string.menu,
            onClick = onClick
        )
    }
}

/**
 * Draws an icon above a small 12sp label. size and margin are counts of dp: the defaults give a
 * 30dp icon and a 5dp gap between icon and label.
 */
@Composable
fun LabelButton(
    glyph: ImageVector,
    text: Int,
    size: Int = 30,
    fontColor: Color = colorResource(id = R.color.primary_font_color),
    highLightColor: Color = Color(0xFFA3C6D7),
    highlighted: Boolean = false,
    margin: Int = 5,
    onClick: (() -> Unit)? = null
) {
    // The same color tints both the icon and the text, so highlighting changes both at once.
    val color = if (highlighted) highLightColor else fontColor

    // When onClick is null the column is still clickable and shows touch feedback, but tapping
    // runs nothing.
    Column(
        modifier = Modifier.clickable(onClick = { onClick?.invoke() }),
        verticalArrangement = Arrangement.spacedBy(margin.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = glyph,
            contentDescription = stringResource(text),
            modifier = Modifier.size(size.dp),
            tint = color
        )
        Text(
            stringResource(id = text),
            color = color,
            fontSize = 12.sp
        )
    }
}

@Composable
fun NavBar(
    @StringRes title: Int,
    icon: ImageVector = Icons.Outlined.Menu,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    content: (@Composable BoxScope.() -> Unit)? = null
) {
    val primaryFontColor = colorResource(id = R.color.primary_font_color)

    Box(
        modifier = modifier
            .background(colorResource(id = R.color.color_primary))
            .height(dimensionResource(R.dimen.navbar_height))
            .fillMaxWidth()
    ) {
        Text(
            stringResource(title),
            modifier = Modifier.align(Alignment.Center),
            color = primaryFontColor,
            fontSize = 20.sp
        )
        // offset comes after size, so the 30dp icon is shifted 20dp in from the start edge.
        // clickable comes after offset, so the tap area moves with the icon.
        Icon(
            imageVector = icon,
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(30.dp)
                .offset(20.dp)
                .clickable(onClick = onClick),
            tint = primaryFontColor
        )

        // content is drawn last in the same Box, so it sits above the title and icon and can use
        // BoxScope alignment.
        content?.invoke(this)
    }
}

/**
 * thickness is a count of dp. The caller's modifier is applied before background and size, so any
 * padding it adds surrounds the colored strip.
 */
@Composable
fun Divider(
    color: Color = Color.White,
    thickness: Int = 1,
    modifier: Modifier = Modifier
) {
    Spacer(
        modifier
            .background(color)
            .height(thickness.dp)
            .fillMaxWidth()
    )
}

/**
 * A Material3 Button whose container is transparent in both the enabled and the disabled state, so
 * only its content is visible; color becomes the content color of that content.
 */
@Composable
fun RawButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    content: @Composable RowScope.() -> Unit = {},
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors =  ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = color,
            disabledContainerColor = Color.Transparent
        ),
        content = content
    )
}

/**
 * Turns off minimum touch-target enforcement for every component inside content, so Material3
 * controls keep their drawn size instead of being padded out to the usual 48dp.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WithoutTouchConstraints(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentEnforcement provides false
    ) {
        content()
    }
}
