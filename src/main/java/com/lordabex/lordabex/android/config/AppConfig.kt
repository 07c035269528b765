/*
 * Holds process-wide app settings in a companion object: fixed product and build-variant flags,
 * plus helpers that turn timestamps into record file paths under the app's external files
 * directory. initContext must run before any directory or record-name helper is used, because
 * recordDir reads the lateinit context. Local names follow <dir>/<yyyyMMdd_HHmmss>.<ext>,
 * remoteToLocalName maps device file names onto that same scheme, and fileUri exposes a local path
 * through the FileProvider.
 */
package com.lordabex.lordabex.android.config

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.lordabex.lordabex.android.BuildConfig
import com.lordabex.lordabex.model.ProductType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.bratetor.common.util.fileExt
import org.bratetor.common.util.makeSureDirs

class AppConfig {

    companion object {

        /**
         * Set only through initContext; reading recordDir, or any path built from it, before that
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var context: Context

        fun initContext(context: Context) {
            this.context = context
        }

        val ftpUser = "ce"
        val ftpPassword = "FTP_PASSWORD"


        /**
         * Computed once, on first use of the companion. isNeutral always returns true, so this is
         * always CE19_NEUTRAL.
         */
        val currentProduct: ProductType = run {
            if (isNeutral()) {
                ProductType.CE19_NEUTRAL
            } else {
                ProductType.CE19
            }
        }

        val hasContact: Boolean
            get() {
                return false
            }

        val hasPrivacy: Boolean
            get() {
                return true
            }

        /**
         * isNeutral returns true, so this getter returns true and the isNormal branch never
         * decides the result.
         */
        val needCheckVersion: Boolean
            get() {
                if (isNormal()) {
                    return true
                }
                if (isNeutral()) {
                    return true
                }
                return false
            }

        /**
         * isNormal returns false, so the result follows the IS_GOOGLE_PLAY build flag alone.
         */
        fun isOurs(): Boolean {
            return isNormal() || isGooglePlay()
        }

        fun isNormal(): Boolean {
            return false
        }

        fun isGooglePlay(): Boolean {
            return BuildConfig.IS_GOOGLE_PLAY
        }

        fun isTetrao(): Boolean {
            return false
        }

        fun isDamiba(): Boolean {
            return false
        }

        fun isBresser(): Boolean {
            return false
        }

        fun isNeutral(): Boolean {
            return true
        }

        /**
         * getExternalFilesDir can return null when shared storage is unavailable, in which case
         * the !! throws a NullPointerException.
         */
        val recordDir: String
            get() = context.getExternalFilesDir(null)!!.absolutePath

        val videoRecordDir: String
            get() {
                // The getter runs on every read, so makeSureDirs is called each time the path is
                // requested.
                val dir = "${recordDir}/videos"
                makeSureDirs(dir)
                return dir
            }

        val photoRecordDir: String
            get() {
                val dir = "${recordDir}/photos"
                makeSureDirs(dir)
                return dir
            }

        val videoExt = "mp4"
        val photoExt = "jpg"
        val nameTimeFormat = "yyyyMMdd_HHmmss"
        val remoteNameTimeFormats = arrayOf("yyyyMMdd-HHmmss", "yyyyMMdd_HHmmss")
        val displayTimeFormat = "MM-dd"

        /**
         * The extension comparison ignores case, so clip.MP4 counts as a video and IMG.JPG as a
         * photo.
         */
        fun isVideo(file: String): Boolean {
            return videoExt.lowercase() == file.fileExt().lowercase()
        }

        fun isPhoto(file: String): Boolean {
            return photoExt.lowercase() == file.fileExt().lowercase()
        }


        fun nameFromDateTime(date: Date): String {
            return SimpleDateFormat(nameTimeFormat).format(date)
        }

        /**
         * The resolution is one second, so two calls within the same second give the same name and
         * the same record path.
         */
        fun nameTimePrefix(): String {
            return nameFromDateTime(Date(System.currentTimeMillis()))
        }

        fun dateFromName(name: String): Date {
            // The range 0..14 takes the first 15 characters, exactly the length of nameTimeFormat,
            // so a trailing extension is ignored; a shorter name throws
            // StringIndexOutOfBoundsException.
            return SimpleDateFormat(nameTimeFormat).parse(name.substring(0..14))
        }

        fun remoteToLocalName(name: String): String {
            // Only the extension decides the folder: any name that is not mp4 is treated as a
            // photo.
            val isVideo = isVideo(name)
            remoteNameTimeFormats.forEach {
                // A name shorter than 15 characters, or a prefix that does not fit this pattern,
                // throws and falls through to the next pattern; a prefix with an underscore fails
                // the dash pattern and is parsed by the second one.
                try {
                    val date = SimpleDateFormat(it).parse(name.substring(0..14))
                   return  if (isVideo) videoRecordName(date) else photoRecordName(date)
                } catch (e: Exception) {
                    // try the next format
                }
            }
            // Returned when neither pattern parses the prefix, so callers get this marker string
            // instead of a path.
            return "error_format"
        }

        fun videoRecordName(date: Date): String {
            val videoName = nameFromDateTime(date)
            return "${videoRecordDir}/${videoName}.${videoExt}"
        }
        fun photoRecordName(date: Date): String {
            val photoName = nameFromDateTime(date)
            return "${photoRecordDir}/${photoName}.${photoExt}"
        }

        fun newVideoRecordName(): String {
            makeSureDirs(videoRecordDir)
            val nowTime = nameTimePrefix()
            return "${videoRecordDir}/${nowTime}.${videoExt}"
        }

        fun newPhotoRecordName(): String {
            makeSureDirs(photoRecordDir)
            val nowTime = nameTimePrefix()
            return "${photoRecordDir}/${nowTime}.${photoExt}"
        }

        fun fileUri(context: Context, path: String): Uri {
            val file = File(path)
            // The authority must match a FileProvider declared for this package, and the path must
            // lie under one of its configured roots, otherwise getUriForFile throws
            // IllegalArgumentException.
            val authority = context.packageName + ".fileprovider"
            return FileProvider.getUriForFile(context, authority, file)
        }


    }

}
