/*
 * Shows the app's media files in a list that switches between a local set (medias) and a remote
 * set (remoteMedias), chosen by showRemote in FileViewModel's uiState. Each composable asks
 * viewModel() for the FileViewModel; because the activity is the ViewModelStoreOwner, this is the
 * same instance as the fileViewModel field used by the plain handlers. Composables collect uiState
 * and send user actions to the view model, so every screen change flows through uiState. Edit mode
 * adds a bottom toolbar for bulk selection and deletion. Tapping a row downloads a remote file or
 * opens a viewer activity, and sharing sends a content URI through the system chooser.
 */
package com.lordabex.lordabex.android

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.FileState
import com.lordabex.lordabex.android.model.FileViewModel
import com.lordabex.lordabex.android.model.MediaItemViewModel
import com.lordabex.lordabex.android.view.DrawerMenu
import com.lordabex.lordabex.android.view.FileListItem
import com.lordabex.lordabex.android.view.NavBar
import com.lordabex.lordabex.android.view.RawButton
import com.lordabex.lordabex.android.view.WithoutTouchConstraints
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import java.io.File

class FileActivity : ComponentActivity() {
    /**
     * Used by the non-composable handlers (askDelete, confirmDelete, displayMedia, shareMedia),
     * which run outside composition and cannot call viewModel().
     */
    private val fileViewModel: FileViewModel by viewModels()
    /**
     * Read once in onCreate. Nothing in this class updates it afterwards, so the layout chosen in
     * NavView reflects the orientation at creation time.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    private var isLandscape = false

    // 缓存颜色值，避免每次重组都查询资源
    private val activeColor by lazy { 
        // The lazy delegate defers the lookup until first read, which happens during composition
        // after onCreate, when resources are available. The null theme argument resolves the color
        // without a theme.
        Color(resources.getColor(R.color.active_color, null))
    }
    private val inactiveColor by lazy { 
        Color(resources.getColor(R.color.inactive_color, null))
    }
    internal val defaultFontColor by lazy {
        Color(resources.getColor(R.color.primary_font_color, null))
    }
    private val transparent = Color.Transparent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orientation = resources.configuration.orientation
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

        // Starts loading before setContent, so the first frames may show an empty list until
        // uiState emits the loaded media.
        fileViewModel.loadCurrentMedia()
        setContent {
            MyApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    FileView()
                }
            }
        }
    }

    /**
     * ANIMATION_DURATION is in milliseconds. DRAWER_OFFSET is in dp and negative, so the hidden
     * drawer sits to the left of its on-screen position.
     */
    companion object {
        private const val ANIMATION_DURATION = 200
        private const val DRAWER_OFFSET = -180f
        private const val ITEM_ICON_SIZE = 30
        private const val ITEM_FONT_SIZE = 14
        private const val NAV_COLOR = 0xFF00111A
    }

    @Composable
    fun FileView() {
        val viewModel: FileViewModel = viewModel()
        val state by viewModel.uiState.collectAsState()
        val navColor = Color(NAV_COLOR)
        val interactionSource = remember { MutableInteractionSource() }

        // Animates the drawer's x offset from -180 to 0 when showDrawerMenu turns true, and back
        // when it turns false, over 200 ms. Halfway through opening, the value is about -90, and
        // the drawer is drawn 90 dp left of its resting place.
        val drawerOffset by animateFloatAsState(
            targetValue = if (state.showDrawerMenu) 0f else DRAWER_OFFSET,
            animationSpec = tween(durationMillis = ANIMATION_DURATION),
            label = ""
        )

        Box( // Use Box to layer the content and the drawer
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    // Close drawer when clicking the background
                    viewModel.closeDrawerMenu()
                }
        ) {
            Column(
                modifier = Modifier
                    .background(colorResource(R.color.list_bg_color))
                    .fillMaxSize()
                , verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                NavView()
                // weight(1f) gives the list whatever height is left after NavView and the optional
                // toolbar, so the toolbar stays pinned at the bottom instead of being pushed off
                // screen.
                FileListView(modifier = Modifier.weight(1f))
                if (state.editMode) {
                    BottomToolbar()
                }
                // AlertDialog opens in its own window, so its position inside the Column does not
                // affect the layout; it appears whenever the flag is true.
                if (state.showDeleteDialog) {
                    DeleteDialog()
                }

                if (state.showNeedDownloadDialog) {
                    NeedDownloadDialog()
                }
            }

            // Declared after the Column so it is drawn on top of the list. Its horizontal position
            // comes only from the animated drawerOffset.
            DrawerMenu(
                modifier = Modifier.offset(x = drawerOffset.dp, y = 0.dp)
            )
        }
    }

    @Composable
    fun NavView() {
        val viewModel: FileViewModel = viewModel()
        val uiState by viewModel.uiState.collectAsState()

        NavBar(
            title = R.string.file_title,
            onClick = { viewModel.openDrawerMenu() }
        ) {
            // Landscape gets a two-label segmented control plus the edit button. Portrait gets a
            // single camera icon that toggles between the two lists.
            if (isLandscape) {
                SegmentedControl(modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = 80.dp)
                    .padding(0.dp)
                )
                EditButton(modifier = Modifier.align(Alignment.CenterEnd))
            } else {
                Row(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    WithoutTouchConstraints {
                        // Uses the same index convention as SegmentedControl: 1 selects the remote
                        // list and 0 the local one. For example, while showRemote is false a tap
                        // calls changeTarget(1), and the icon then turns white on activeColor.
                        Button(
                            onClick = { 
                                viewModel.changeTarget(if (!uiState.showRemote) 1 else 0) 
                            },
                            modifier = Modifier.width(50.dp),
                            shape = RectangleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (uiState.showRemote) activeColor else transparent
                            ),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Videocam,
                                contentDescription = "",
                                modifier = Modifier.size(25.dp),
                                tint = if (uiState.showRemote) Color.White else defaultFontColor
                            )
                        }
                    }

                    EditButton()
                }
            }
        }
    }

    @Composable
    fun EditButton(modifier: Modifier = Modifier) {
        val viewModel: FileViewModel = viewModel()
        val uiState by viewModel.uiState.collectAsState()

        TextButton(
            onClick = { viewModel.toggleEditMode() },
            modifier = modifier.background(Color.Transparent),
            colors = ButtonDefaults.buttonColors(
                containerColor = transparent,
                contentColor = defaultFontColor
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            Text(
                text = stringResource(
                    if (uiState.editMode) R.string.done else R.string.edit
                ),
                fontSize = 14.sp
            )
        }
    }

    @Composable
    fun DeleteDialog() {
        val viewModel: FileViewModel = viewModel()
        AlertDialog(
            onDismissRequest = {
                viewModel.showDeleteDialog(false)
            },
            confirmButton = {
                Button(onClick = { confirmDelete() }) {
                    Text(text = stringResource(R.string.btn_ok))
                }
            },
            dismissButton = {
                Button(onClick = { viewModel.showDeleteDialog(false) }) {
                    Text(text = stringResource(R.string.btn_cancel))
                }
            },
            title = { Text(text = stringResource(R.string.file_delete_title)) },
            text = { Text(text = stringResource(R.string.delete_items)) }
        )
    }

    /**
     * Looks only at the list currently shown, so checked items in the other list are ignored. With
     * nothing checked, the tap does nothing and no dialog opens.
     */
    private fun askDelete() {
        val uiState = fileViewModel.uiState.value
        val list = if (uiState.showRemote) uiState.remoteMedias else uiState.medias
        val checked = list.filter { it.isChecked.value }
        if (checked.isNotEmpty()) {
            fileViewModel.showDeleteDialog(true)
        }
    }

    /**
     * Hides the dialog first, then reads the checked items again from the current uiState. What
     * gets deleted is therefore the selection at confirm time, not a snapshot taken in askDelete.
     */
    private fun confirmDelete() {
        fileViewModel.showDeleteDialog(false)
        val uiState = fileViewModel.uiState.value
        val list = if (uiState.showRemote) uiState.remoteMedias else uiState.medias
        val checked = list.filter { it.isChecked.value }
        fileViewModel.deleteMedias(checked)
    }

    @Composable
    fun NeedDownloadDialog() {
        val viewModel: FileViewModel = viewModel()
        AlertDialog(
            onDismissRequest = {
                viewModel.showNeedDownloadDialog(false)
            },
            confirmButton = {
                Button(onClick = { viewModel.showNeedDownloadDialog(false) }) {
                    Text(text = stringResource(R.string.btn_ok))
                }
            },
            title = { Text(text = stringResource(R.string.prompt)) },
            text = { Text(text = stringResource(R.string.need_download)) }
        )
    }

    @Composable
    fun BottomToolbar(modifier: Modifier = Modifier) {
        val viewModel: FileViewModel = viewModel()

        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(colorResource(R.color.color_primary))
                .height(50.dp),
            contentAlignment = Alignment.TopStart) {
            WithoutTouchConstraints {
                BottomToolButton(
                    text = R.string.multi_delete,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset(x = 10.dp),
                    onClick = { askDelete() }
                )
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(x = (-10).dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    BottomToolButton(
                        text = R.string.unselect_all,
                        onClick = {
                            viewModel.setAllChecked(false)
                        })
                    BottomToolButton(
                        text = R.string.select_all,
                        onClick = {
                            viewModel.setAllChecked(true)
                        })
                }
            }
        }
    }

    @Composable
    fun BottomToolButton(text: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
        RawButton(onClick = onClick,
            modifier = modifier
                .border(
                    width = 1.dp,
                    color = defaultFontColor, shape = RectangleShape
                )
                .padding(0.dp)
                .heightIn(min = 30.dp)
        ) {
            Text(
                text = stringResource(text),
                color = defaultFontColor,
                fontSize = 13.sp
            )
        }
    }

    @Composable
    fun SegmentedControl(modifier: Modifier = Modifier) {
        val viewModel: FileViewModel = viewModel()
        val uiState by viewModel.uiState.collectAsState()
        // The selection is read from uiState.showRemote, so it follows the shown list across a
        // rotation.
        val selectedIndex = if (uiState.showRemote) 1 else 0

        // The order of this list defines the index passed to changeTarget: 0 is the mobile (local)
        // list and 1 the device (remote) list, matching the portrait toggle.
        val options = listOf(
            R.string.mobile,
            R.string.device
        ).map { stringResource(it) }

        SingleChoiceSegmentedButtonRow(
            modifier = modifier,
        ) {
            options.forEachIndexed { index, label ->
                SegmentedButton(
                    selected = index == selectedIndex,
                    onClick = {
                        viewModel.changeTarget(index)
                    },
                    shape = SegmentedButtonDefaults.itemShape(index = index, count = options.size),
                    modifier = Modifier
                        .height(35.dp)
                        .align(Alignment.CenterVertically),
                    colors = SegmentedButtonDefaults.colors(
                        activeContainerColor = activeColor,
                        activeContentColor = defaultFontColor,
                        inactiveContainerColor = inactiveColor,
                        inactiveContentColor = defaultFontColor
                    )
                ) {
                    Text(
                        text = label
                    )
                }
            }
        }
    }

    @Composable
    fun FileListView(modifier: Modifier = Modifier) {
        val viewModel: FileViewModel = viewModel()
        val uiState by viewModel.uiState.collectAsState()

        LazyColumn(
            modifier = modifier
        ) {
            // Recomputed on every uiState emission, so switching showRemote swaps the whole list
            // content in place.
            val mediaList = if (uiState.showRemote) {
                uiState.remoteMedias
            } else {
                uiState.medias
            }
            items(
                mediaList,
                key = { it.name }
            ) { mediaItemViewModel ->
                MediaItemView(
                    mediaItemViewModel,
                    uiState.editMode
                )
            }
        }
    }

    /**
     * One row of the file list: tapping downloads or opens the file, the share icon shares it, and
     * in edit mode the circle toggles its selection.
     */
    @Composable
    fun MediaItemView(item: MediaItemViewModel, isEditMode: Boolean) {
        // Selection toggling goes to the view model. Display and share are activity methods
        // because they need this Context to start other activities.
        val viewModel: FileViewModel = viewModel()
        FileListItem(
            item = item,
            defaultFontColor = defaultFontColor,
            isEditMode = isEditMode,
            onToggleChecked = { viewModel.toggleChecked(item) },
            onDisplayMedia = { displayMedia(item) },
            onShareMedia = { shareMedia(item) }
        )
    }

    @Composable
    fun DefaultFileView() {
        FileView()
    }

    /**
     * A remote file that is not yet downloaded only triggers a download and opens nothing, so the
     * user must tap again once it is downloaded. A downloaded remote file is opened from the local
     * name that AppConfig.remoteToLocalName maps it to; a local file is opened from its model
     * path.
     */
    fun displayMedia(item: MediaItemViewModel) {
        val remoteMedia = item.model.isRemote
        if (remoteMedia && !item.isDownloaded) {
            fileViewModel.downloadMedia(item)
            return
        }
        val mediaPath = if (remoteMedia) {
            AppConfig.remoteToLocalName(item.name)
        } else {
            item.model.path
        }

        // isVideo alone picks the viewer: true opens VideoViewActivity and false opens
        // ImageViewActivity.
        val viewerIntent = if (item.isVideo) {
            Intent(this, VideoViewActivity::class.java)
        } else {
            Intent(this, ImageViewActivity::class.java)
        }
        DLog.e(this.simpleClassName(), "display media: $mediaPath")
        // The viewer activities receive the path under the "media" extra key, so any change to
        // this key must be made on the reading side too.
        viewerIntent.putExtra("media", mediaPath)
        startActivity(viewerIntent)
    }

    fun shareMedia(item: MediaItemViewModel) {
        // A remote item must be downloaded first: otherwise the need-download dialog is raised and
        // nothing is shared. Once downloaded, it is shared from the same local name displayMedia
        // uses.
        if (item.model.isRemote) {
            if (!item.isDownloaded) {
                fileViewModel.showNeedDownloadDialog(true)
                return
            }
            val fileName = AppConfig.remoteToLocalName(item.name)
            shareFile(fileName)
        } else {
            val fileName = item.model.path
            try {
                shareFile(fileName)
            } catch (e: Exception) {
                DLog.e(this.simpleClassName(), "shareMedia error: ${e.message}")
            }
        }
    }

    /**
     * The MIME type comes only from the file name suffix and the check is case-sensitive.
     * "clip.mp4" is sent as video/mp4, while "clip.MP4" or any other name is sent as image/jpeg.
     */
    private fun shareFile(path: String) {
        try {
            val file = File(path)
            // AppConfig.fileUri turns the path into the URI put in EXTRA_STREAM. The read-grant
            // flag added below lets the app picked in the chooser open that URI.
            val shareFileUri = AppConfig.fileUri(this, path)
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, shareFileUri)
                type = if (file.name.endsWith(".mp4")) {
                    "video/mp4"
                } else {
                    "image/jpeg"
                }
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser =
                Intent.createChooser(shareIntent, resources.getString(R.string.share))
            startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
