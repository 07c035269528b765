package com.lordabex.lordabex.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lordabex.lordabex.android.model.FileState
import com.lordabex.lordabex.android.model.FileViewModel
import com.lordabex.lordabex.android.model.MediaItemViewModel
import com.lordabex.lordabex.android.view.FileListItem

/**
 * Per-item content of the file list: shows the media item at the given index.
 */
fun fileListItemContent(
    items: List<MediaItemViewModel>,
    activity: FileActivity,
    state: FileState,
    vm: FileViewModel
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val media: MediaItemViewModel = items[index]
    FileListItem(
        item = media,
        defaultFontColor = activity.defaultFontColor,
        isEditMode = state.editMode,
        onToggleChecked = { vm.toggleChecked(media) },
        onDisplayMedia = { activity.displayMedia(media) },
        onShareMedia = { activity.shareMedia(media) },
        itemFontSize = 14,
        itemIconSize = 30
    )
}
