/*
 * Holds the file screen's state in one StateFlow and uses the showRemote flag to choose between a
 * local and a remote repository. Loading, downloading and deleting each run in viewModelScope,
 * clear any earlier error first, and write their result or an error message back through
 * copy-based updates. Local and remote items are kept in separate lists, medias and remoteMedias.
 * Per-item flags such as isChecked and isDownloading live on each MediaItemViewModel and are
 * changed directly. Leaving edit mode always unchecks every item in both lists.
 */
package com.lordabex.lordabex.android.model

import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lordabex.lordabex.android.repository.FileRepository
import com.lordabex.lordabex.android.repository.FtpFileRepository
import com.lordabex.lordabex.android.repository.LocalFileRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class FileViewModel(
    private val localFileRepository: FileRepository = LocalFileRepository(),
    private val ftpFileRepository: FileRepository = FtpFileRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(FileState())
    val uiState: StateFlow<FileState> = _uiState.asStateFlow()

    // 获取当前使用的仓库
    private fun getCurrentRepository(): FileRepository {
        // The flag is read at call time, so a load that starts right after changeTarget uses the
        // newly chosen side.
        return if (_uiState.value.showRemote) ftpFileRepository else localFileRepository
    }

    // 状态管理辅助函数
    private fun setLoading(isLoading: Boolean) {
        _uiState.update { it.copy(isLoading = isLoading) }
    }

    private fun setError(message: String?) {
        _uiState.update { it.copy(errorMessage = message) }
    }

    private fun clearError() = setError(null)

    fun openDrawerMenu() {
        _uiState.update { it.copy(showDrawerMenu = true) }
    }

    fun closeDrawerMenu() {
        _uiState.update { it.copy(showDrawerMenu = false) }
    }

    fun loadCurrentMedia() {
        // The isRemote value passed here decides which list gets the result, so it must agree with
        // the repository chosen on the same state.
        loadMediaFromRepository(getCurrentRepository(), _uiState.value.showRemote)
    }

    private fun loadMediaFromRepository(
        repository: FileRepository,
        isRemote: Boolean,
    ) {
        viewModelScope.launch {
            setLoading(true)
            clearError()

            try {
                // Each load wraps the results in new MediaItemViewModel objects, so the list holds
                // fresh wrappers after every load.
                val media = repository.getMediaList().map { MediaItemViewModel(it) }
                DLog.d(this.simpleClassName(), "加载${if (isRemote) "远程" else "本地"}文件完成: ${media.size}个文件")
                // Only the list for the loaded side is replaced, and the other side's list keeps
                // its contents.
                _uiState.update {
                    if (isRemote) {
                        it.copy(
                            remoteMedias = media.toMutableStateList()
                        )
                    } else it.copy(
                        medias = media.toMutableStateList()
                    )
                }
            } catch (e: Exception) {
                DLog.e(this.simpleClassName(), "加载${if (isRemote) "远程" else "本地"}文件失败: ${e.message}")
                setError("加载${if (!isRemote) "本地" else "远程"}文件失败: ${e.message}")
            } finally {
                // Loading is turned off on both success and failure, so an exception cannot leave
                // it stuck on.
                setLoading(false)
            }
        }
    }

    fun downloadMedia(item: MediaItemViewModel) {
        // The flag is set before the coroutine is launched, so a second call for the same item
        // returns here while the first download is still running.
        if (item.isDownloading.value) {
            return
        }

        item.isDownloading.value = true

        viewModelScope.launch {
            clearError()
            try {
                // The repository comes from the item's own isRemote, not from the current tab, so
                // switching targets during a download does not change its source.
                val repository = if (item.model.isRemote) ftpFileRepository else localFileRepository
                repository.downloadMedia(item.model)

                DLog.d(this.simpleClassName(), "下载文件成功: ${item.name}")
            } catch (e: Exception) {

                DLog.e(this.simpleClassName(), "下载文件失败: ${item.name}, 错误: ${e.message}")
                setError("下载文件失败: ${item.name}: ${e.message}")
            } finally {
                item.isDownloading.value = false
            }
        }
    }

    fun deleteMedias(items: List<MediaItemViewModel>) {
        if (items.isEmpty()) return

        // Edit mode is left, which clears all checks, before the delete starts.
        setEditMode(false)

        viewModelScope.launch {
            clearError()
            try {
                getCurrentRepository().deleteMedias(items.map { it.model })

                // The lists change only after the repository call returns without throwing, so on
                // failure both lists stay as they were.
                _uiState.update { currentState ->
                    val newMedia = currentState.medias.toMutableList().apply {
                        // Items are split by isRemote and removed by equality from their own side.
                        // For example, deleting one local and two remote items removes one entry
                        // from medias and two from remoteMedias.
                        removeAll(items.filter { !it.model.isRemote })
                    }
                    val newRemoteMedia = currentState.remoteMedias.toMutableList().apply {
                        removeAll(items.filter { it.model.isRemote })
                    }
                    currentState.copy(
                        medias = newMedia.toMutableStateList(),
                        remoteMedias = newRemoteMedia.toMutableStateList()
                    )
                }
                DLog.d(this.simpleClassName(), "删除文件完成: ${items.size}个文件")

            } catch (e: Exception) {
                DLog.e(this.simpleClassName(), "删除文件失败: ${e.message}")
                setError("删除文件失败: ${e.message}")
            }
        }
    }

    fun changeTarget(target: Int) {
        // Only 1 means remote, so 0 or any other value selects local. When the side is already
        // selected, the early return skips a reload.
        val targetIsRemote = target == 1
        if (uiState.value.showRemote == targetIsRemote) return

        // Edit mode is dropped before switching, so no checked items carry over, and then the new
        // side is loaded.
        setEditMode(false)
        _uiState.update { it.copy(showRemote = targetIsRemote) }
        loadCurrentMedia()
    }

    fun setEditMode(isEditMode: Boolean) {
        _uiState.update { it.copy(editMode = isEditMode) }
        if (!isEditMode) {
            setAllChecked(false)
        }
    }

    fun setAllChecked(checked: Boolean) {
        // Both lists are updated, not only the visible one.
        val state = _uiState.value
        (state.medias + state.remoteMedias).forEach {
            it.isChecked.value = checked
        }
    }

    fun toggleEditMode() {
        setEditMode(!_uiState.value.editMode)
    }


    fun toggleChecked(item: MediaItemViewModel) {
        // This changes only the item's own state, and uiState is not updated.
        item.isChecked.value = !item.isChecked.value
    }

    fun showDeleteDialog(show: Boolean) {
        _uiState.update { it.copy(showDeleteDialog = show) }
    }


    fun showNeedDownloadDialog(show: Boolean) {
        _uiState.update { it.copy(showNeedDownloadDialog = show) }
    }
}
