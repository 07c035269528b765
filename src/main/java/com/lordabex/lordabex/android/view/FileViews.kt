package com.lordabex.lordabex.android.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Downloading
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lordabex.lordabex.android.model.MediaItemViewModel

/**
 * List item for file grid lines
 * @param item file info
 * @param defaultFontColor default font color
 * @param isEditMode editing mode (true) or download (false)
 * @param onToggleChecked function to call when selection state of multiple-selection checkbox is toggled
 * @param onDisplayMedia function to call when a download (if not yet done) or display (if download already done) is requested
 * @param onShareMedia function to call when the share icon is clicked
 * @param itemFontSize font size of the texts, in sp
 * @param itemIconSize size of the icons, in dp
 * */
@Composable
fun FileListItem(
    item: MediaItemViewModel,
    defaultFontColor: Color,
    isEditMode: Boolean,
    onToggleChecked: () -> Unit = {},
    onDisplayMedia: () -> Unit = {},
    onShareMedia: () -> Unit = {},
    itemFontSize: Int = 14,
    itemIconSize: Int = 30
) {
    // Both rows share one Box and are aligned to opposite ends. The ±10dp offsets shift only where
    // they are drawn, not their measured size, so neither row reserves space for the other.
    Box(modifier = Modifier
        .height(70.dp)
        .fillMaxWidth()) {
        //Element on the left : icon + file name | upload date | file size (5MB | 2GB)
        Row(modifier = Modifier
            .align(Alignment.CenterStart)
            .offset(
                x = 10.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // A video item shows the movie icon, and any other item shows the image icon.
            Icon(imageVector =
                if(item.isVideo)
                    Icons.Outlined.Movie
                    else
                    Icons.Outlined.Image, "",
                modifier = Modifier.size(itemIconSize.dp),
                tint = defaultFontColor)
            Column {
                Text(text = item.name, color = defaultFontColor, fontSize = itemFontSize.sp)
                // With a size of "5MB", this line reads as the date, then " | ", then "5MB".
                Text(text = item.date + " | " + item.size,
                    color = defaultFontColor, fontSize = itemFontSize.sp)
            }
        }
        //Element on the right : download/display + share | circle for multiple-item selection
        Row(modifier = Modifier
            .align(Alignment.CenterEnd)
            .offset(
                x = (-10).dp
            ),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            //In edit mode
            if(isEditMode) {
                Icon(
                    imageVector = if(item.isChecked.value)
                        Icons.Outlined.CheckCircle
                        else
                        Icons.Outlined.Circle,
                    "",
                    modifier = Modifier
                        .size(itemIconSize.dp)
                        .clickable {
                            // This item never changes isChecked itself; the caller must update it
                            // in onToggleChecked for the circle to switch icons.
                            onToggleChecked()
                        },
                    tint = defaultFontColor
                )
            //In normal mode
            } else {
                // Downloaded is tested before downloading, so a finished item shows the display
                // icon even if its downloading flag is still set. The click always calls
                // onDisplayMedia; the caller chooses between download and display.
                Icon(
                    if (item.isDownloaded)
                        Icons.Outlined.SmartDisplay
                    else if (item.isDownloading.value)
                        Icons.Outlined.Downloading
                    else
                        Icons.Outlined.Download,
                    "",
                    modifier = Modifier
                        .size(itemIconSize.dp)
                        .clickable {
                            onDisplayMedia()
                        },
                    tint = defaultFontColor
                )
                // Sharing is offered only outside edit mode, so selection and actions never appear
                // together.
                Icon(Icons.Outlined.IosShare, "",
                    modifier = Modifier
                        .size(itemIconSize.dp)
                        .clickable {
                                onShareMedia()
                        },
                    tint = defaultFontColor)
            }
        }
    }
    // The divider sits outside the Box, so it is emitted below the 70dp row rather than counted
    // within that fixed height.
    Divider(modifier = Modifier.padding(horizontal = 5.dp))
}
