/*
 * Wraps one MediaItem in display-ready text and flags; checked and downloading are Compose state,
 * so the UI recomposes when they change.
 */
package com.lordabex.lordabex.android.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.lordabex.lordabex.android.config.AppConfig

import java.io.File
import java.text.SimpleDateFormat

import org.bratetor.common.util.fileName
import org.bratetor.common.util.sizeStr

/**视频和图片的索引-远程和本地-的ViewModel*/
class MediaItemViewModel(val model: MediaItem) {

  val name = model.path.fileName()

  val date = SimpleDateFormat(AppConfig.displayTimeFormat).format(model.date)

  val size = model.size.sizeStr()
  val isVideo = model.type == MediaType.Video
  var isChecked: MutableState<Boolean> = mutableStateOf(false)
  var isDownloading: MutableState<Boolean> = mutableStateOf(false)

  /**是否已经下载*/
  val isDownloaded: Boolean
    get() {
      // Local items always count as downloaded; a remote one does only when its mapped local file
      // exists, which is checked on every read.
      if (!model.isRemote) return true
      val localName = AppConfig.remoteToLocalName(name)
      return File(localName).exists()
    }

}
