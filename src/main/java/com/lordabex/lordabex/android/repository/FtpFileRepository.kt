/*
 * Lists, downloads and deletes media files on the device's FTP server, opening a new connection
 * for each operation. Each public method moves to the IO dispatcher and hands its work to withFtp,
 * which connects to DeviceService.getCurrentIp(), logs in, runs the action, then logs out and
 * disconnects whether the action succeeded or not. Remote files sit in a picture directory and a
 * video directory. remotePath picks one of them from the file name, so downloads and deletes
 * target the same directories the listing reads.
 */
package com.lordabex.lordabex.android.repository

import com.lordabex.lordabex.DeviceService
import com.lordabex.lordabex.android.config.AppConfig
import com.lordabex.lordabex.android.model.MediaItem
import com.lordabex.lordabex.android.model.MediaType
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.net.ftp.FTPClient
import org.bratetor.common.ext.simpleClassName
import org.bratetor.common.util.DLog

class FtpFileRepository : FileRepository {
    override val repositoryType: RepositoryType = RepositoryType.FTP
    private val ftpUser = "ce"
    private val ftpPassword = "FTP_PASSWORD"
    /**
     * Milliseconds, applied only as the connect timeout; it does not limit logins or transfers.
     */
    private val ftpTimeout = 2000
    val ftpPictureDir = "picture"
    val ftpVideoDir = "video"

    override suspend fun getMediaList(): List<MediaItem> = withContext(Dispatchers.IO) {
        // Filled inside the withFtp lambda; because withFtp rethrows every error, a partly filled
        // list is never returned.
        val mediaList = mutableListOf<MediaItem>()
        
        withFtp { ftpClient ->
            // 获取picture目录下的文件
            val pictureFiles = ftpClient.listFiles(ftpPictureDir).orEmpty()
            // 获取video目录下的文件
            val videoFiles = ftpClient.listFiles(ftpVideoDir).orEmpty()

            // 转换文件
            (pictureFiles.asList() + videoFiles.asList()).forEach { file ->
                mediaList.add(
                    MediaItem(
                        path = file.name,
                        type = MediaType.fromName(file.name),
                        date = Date(file.timestamp.timeInMillis),
                        size = file.size,
                        isRemote = true
                    )
                )
            }
        }
        // Ordered by file name, not by date, because path holds only the bare name; for example
        // "b.jpg" comes before "a.mp4".
        mediaList.sortedByDescending { it.path }
    }

    override suspend fun downloadMedia(mediaItem: MediaItem) {
        withContext(Dispatchers.IO) {
            // Only the bare name is kept, so both a full path and a plain name map to the same
            // remote file.
            val fileName = File(mediaItem.path).name
            val remoteFilePath = remotePath(fileName)
            val localFile = AppConfig.remoteToLocalName(fileName)

            withFtp { ftpClient ->
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE)

                val startTime = System.currentTimeMillis()

                try {
                    FileOutputStream(localFile).use { outputStream ->
                        val success = ftpClient.retrieveFile(remoteFilePath, outputStream)
                        // Milliseconds; the integer division below rounds down, so 1999 ms is
                        // logged as 1 second.
                        val spend = System.currentTimeMillis() - startTime
                        if (!success) {
                            DLog.e(simpleClassName(), "downloadMedia失败: $fileName, 用时: ${spend / 1000}秒")
                            // Caught below, where the local file is deleted before the error is
                            // rethrown; withFtp then wraps it in another FileRepositoryException.
                            throw FileRepositoryException("下载文件失败: $fileName")
                        }
                        DLog.d(simpleClassName(), "downloadMedia成功: $fileName, 用时: ${spend / 1000}秒")
                    }
                } catch (e: Exception) {
                    // A failed download leaves no empty or partial file to be listed as local media.
                    File(localFile).delete()
                    throw e
                }
            }
        }
    }

    override suspend fun deleteMedias(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            // Returns without opening a connection when there is nothing to delete.
            if (mediaItems.isEmpty()) {
                return@withContext
            }
            withFtp { ftpClient ->
                mediaItems.forEach { mediaItem ->
                    val fileName = File(mediaItem.path).name
                    val filePath = remotePath(fileName)
                    // A false result does not throw; the failure is only logged and the loop moves
                    // on, so the caller cannot tell which deletions failed.
                    if (ftpClient.deleteFile(filePath)) {
                        DLog.d(simpleClassName(), "删除远程文件成功: $fileName")
                    } else {
                        DLog.e(simpleClassName(), "删除远程文件失败: $fileName")
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh FTPClient for each call and never reuses one, so an FTPClient is never
     * shared between calls.
     */
    private suspend fun <T> withFtp(action: suspend (FTPClient) -> T): T {
        return withContext(Dispatchers.IO) {
            val ftpClient = FTPClient()
            try {
                // Set before connect so that it applies to this connection attempt.
                ftpClient.connectTimeout = ftpTimeout
                ftpClient.connect(DeviceService.getCurrentIp())
                if (!ftpClient.login(ftpUser, ftpPassword)) throw FileRepositoryException("FTP登录失败")
                action(ftpClient)
            } catch (e: Exception) {
                DLog.e(simpleClassName(), "FTP操作错误: ${e.message}")
                // Also wraps FileRepositoryException thrown by the action, so the original message
                // ends up nested inside the new one.
                throw FileRepositoryException("FTP操作失败: ${e.message}", e)
            } finally {
                // Runs on success and failure alike; errors while logging out are only logged, so
                // they never replace the result or the original exception, and the socket is
                // closed even when logout fails.
                if (ftpClient.isConnected) {
                    try {
                        try { ftpClient.logout() } finally { ftpClient.disconnect() }
                    } catch (e: Exception) {
                        DLog.e(simpleClassName(), "FTP断开连接错误: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 远程文件存放路径
     */
    private fun remotePath(fileName: String): String {
        // A name that AppConfig.isVideo accepts maps to video/<name>; every other name, including
        // unknown types, maps to picture/<name>.
        val baseDir = if (AppConfig.isVideo(fileName)) ftpVideoDir else ftpPictureDir
        return "$baseDir/$fileName"
    }
}
