/*
 * Writes a bitmap to a file path as JPEG at quality 100 unless told otherwise, reporting success
 * as a Boolean.
 */
package org.bratetor.common.ext

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * @param path 路径
 * @param format 格式
 * @param quality 质量
 * @return 是否写入成功
 */
fun Bitmap.save(
    path: String,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100
): Boolean {
    return try {
        val file = File(path)
        // Missing parent directories are created first, since FileOutputStream cannot open a file
        // in a directory that does not exist.
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        // use closes the stream even if compress throws; the result is compress's own success
        // flag, returned after the flush.
        FileOutputStream(file).use { out ->
            this@save.compress(format, quality, out).also { out.flush() }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
