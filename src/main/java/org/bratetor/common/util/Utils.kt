/*
 * Top-level helpers for an Android app cover time formatting, file paths and directories, app
 * metadata, the clipboard, screen size and number-to-text formatting. The time helpers build on
 * secondsToHHMMSS, which splits a second count into hours, minutes and seconds for toHHMMSS and
 * toMMSS to print. The Long overload of formatDate wraps its Date overload.
 */
package org.bratetor.common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun getNowMills():Long{
    return System.currentTimeMillis()
}

fun formatDate(date:Date, format:String = "yyyy-MM-dd HH:mm:ss"):String{
    return SimpleDateFormat(format).format(date)
}

fun formatDate(time:Long, format:String = "yyyy-MM-dd HH:mm:ss"):String{
    return formatDate(Date(time), format)
}

/**
 * Splits by integer division, so 3725 gives (1, 2, 5).
 */
fun secondsToHHMMSS(time:Int):Triple<Int,Int,Int>{
    val hh = time / 3600
    val mm = time % 3600 / 60
    val ss = time % 3600 % 60
    return Triple(hh,mm,ss)
}
fun toHHMMSS(time:Int, sep:String = ":"):String{
    val (hh, mm, ss) = secondsToHHMMSS(time)
    // Fields are not zero-padded, so 3725 prints "1:2:5".
    return "$hh${sep}$mm${sep}$ss"
}

fun toMMSS(time:Int, sep:String = ":"):String{
    val (_, mm, ss) = secondsToHHMMSS(time)
    // Hours are dropped, so 3725 prints "02:05".
    return String.format("%02d" + sep + "%02d", mm, ss)
}

/**
 * Returns true at once when the path exists. Otherwise it returns the result of mkdirs, or false
 * if mkdirs throws.
 */
fun makeSureDirs(dir:String):Boolean{
    val p = File(dir)
    if( p.exists() ){
        return true
    }else{
        return try{
            p.mkdirs()
        }catch (err:Exception){
            DLog.e("Utils", "make sure dirs err: "+err.message)
            false
        }
    }
}

fun getAppName(context:Context) : String{
    return context.applicationInfo.loadLabel(context.packageManager).toString()
}

fun getApplicationId(context:Context): String {
    return context.packageName
}

/**
 * 获取App版本号
 * @return App版本号
 */
fun getAppVersion(context:Context): String {
    var appVersion: String
    try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // A null versionName becomes an empty string, and so does any lookup failure.
        appVersion = info.versionName ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }
    return appVersion
}

fun Int.isOdd() = (this % 2 != 0)

fun File.deleteOnExist(){
    if( this.exists() ){ this.delete() }
}

fun copyToClipboard(context:Context, label:String, text:CharSequence){
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText(label,text))
}

/**
 * 获取屏幕尺寸 dp值
 */
fun getScreenSizeInDp(context:Context):Pair<Float, Float>{
    val dm = context.resources.displayMetrics
    val w = dm.widthPixels
    val h = dm.heightPixels
    val density = dm.density
    // Pixels divided by density give dp, e.g. 1080 px at density 2.75 is about 392.7 dp.
    val wdp = w / density
    val hdp = h / density
    return wdp to hdp
}

inline fun <reified T> className() = T::class.java.name

fun String.fileName():String{
    return File(this).name
}

fun String.fileBasename():String{
    return File(this).nameWithoutExtension
}

fun String.fileExt():String{
    return File(this).extension
}

fun Long.sizeStr(
        mPostfix:String = "mb",
        kPostfix:String = "kb",
        bPostfix:String = "b"
) :String{
    val f = this.toFloat()
    // Thresholds use 1024-based units and truncate, so 1536 gives "1kb" and 3145728 gives "3mb".
    return if( f >= (1024f * 1024f)  ){
        "${(f / (1024f*1024f)).toInt()}" + mPostfix
    }else if(f >= 1024f){
        "${(f / (1024f)).toInt()}" + kPostfix
    }else{
        "${f.toInt()}" + bPostfix
    }
}
fun formatFloat(value:Float, format:String="0.0"):String{
    // Locale.US keeps the decimal separator a dot whatever the device locale is.
    val ff = DecimalFormat(format, DecimalFormatSymbols(Locale.US))
    return ff.format(value)
}
fun Float.keepDigit(digit:Int):String{
    // With digit 2 this builds the pattern "0.00", so 3.14159 gives "3.14".
    return formatFloat(this, "0."+"0".padEnd(digit,'0'))
}
/**
 * Counts up by one and wraps, so with top 3 the value 3 becomes bottom (0) and 2 becomes 3.
 */
fun Int.circulate(top:Int,bottom:Int = 0)= if(this>=top) bottom else this+1
