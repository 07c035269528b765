/*
 * Bundles two observable lists of media items, one local and one remote, with plain view flags, an
 * optional error message and a loading flag.
 */
package com.lordabex.lordabex.android.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Only the two lists notify Compose when changed; the other vars are plain fields, and copy()
 * shares the same list instances.
 */
data class FileState(
  var medias: SnapshotStateList<MediaItemViewModel> = mutableStateListOf(),
  var remoteMedias: SnapshotStateList<MediaItemViewModel> =
    mutableStateListOf(),
  var showRemote: Boolean = false,
  var showDrawerMenu: Boolean = false,
  var editMode: Boolean = false,
  var showDeleteDialog: Boolean = false,
  var showNeedDownloadDialog: Boolean = false,
  var errorMessage: String? = null,
  var isLoading: Boolean = false
)
