/*
 * Contract for a media store that lists items, downloads one and deletes a batch, with
 * repositoryType naming which store it is.
 */
package com.lordabex.lordabex.android.repository

import com.lordabex.lordabex.android.model.MediaItem

interface FileRepository {
    val repositoryType: RepositoryType
    suspend fun getMediaList(): List<MediaItem>
    @Throws(FileRepositoryException::class)
    suspend fun downloadMedia(mediaItem: MediaItem)
    suspend fun deleteMedias(mediaItems: List<MediaItem>)
}
