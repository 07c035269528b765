/*
 * Reads, downloads and deletes media files in the app's photo and video record folders on the
 * device. Listing and deleting run on the IO dispatcher.
 */
package com.lordabex.lordabex.android.repository

import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.MediaItem
import com.lordabex.lordabex.android.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog
import org.bratetor.common.util.fileBasename
import org.bratetor.common.util.fileName
import java.io.File

class LocalFileRepository : FileRepository {

    override val repositoryType = RepositoryType.LOCAL

    override suspend fun getMediaList(): List<MediaItem> = withContext(Dispatchers.IO) {
        val photosDir = File(AppConfig.photoRecordDir)
        val videosDir = File(AppConfig.videoRecordDir)

        // listFiles gives null for a missing or unreadable folder, and orEmpty turns that into no
        // files instead of an error.
        val photos = photosDir.listFiles().orEmpty()
        val videos = videosDir.listFiles().orEmpty()

        (photos.asList() + videos.asList())
            .map { file ->
                val path = file.absolutePath
                // Type and date are parsed from the path. The merged list is then sorted by file
                // name in descending order, so b.jpg comes before a.mp4 whichever folder each is
                // in.
                MediaItem(
                    path = path,
                    type = MediaType.fromName(path),
                    date = AppConfig.dateFromName(path.fileBasename()),
                    size = file.length(),
                    isRemote = false
                )
            }
            .sortedByDescending { it.path.fileName() }
    }

    @Throws(FileRepositoryException::class)
    override suspend fun downloadMedia(mediaItem: MediaItem) {
        // Only remote items are rejected, and a local item returns at once because it is already
        // on the device.
        if (mediaItem.isRemote) {
            throw FileRepositoryException("本地仓库不支持下载远程文件")
        }
    }

    override suspend fun deleteMedias(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            if (mediaItems.isEmpty()) return@withContext
            for (mediaItem in mediaItems) {
                val file = File(mediaItem.path)
                // delete returns false instead of throwing, so a failure is logged and the
                // remaining files are still tried.
                if (file.delete()) {
                    DLog.d(simpleClassName(), "删除本地文件成功: ${file.name}")
                } else {
                    DLog.e(simpleClassName(), "删除本地文件失败: ${file.name}")
                }
            }
        }
    }

}
