/*
 * Classifies a file by its lowercased extension: only the configured photo extension yields Photo,
 * and every other one yields Video.
 */
package com.lordabex.lordabex.android.model

import com.lordabex.lordabex.android.config.AppConfig

import org.bratetor.common.util.fileExt

enum class MediaType {
  Photo,
  Video;

  companion object {
    fun fromName(name: String): MediaType {
      val ext = name.fileExt().lowercase()
      if (ext == AppConfig.photoExt) {
        return Photo
      }
      return Video
    }
  }
}
