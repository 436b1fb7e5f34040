/*
 * Extension helpers for formatting epoch-millisecond times, showing toasts, rounding BigDecimal
 * values to text, searching directory trees and copying files with progress reporting. File.copyTo
 * checks the source and target, then hands the open streams to InputStream.copyTo, which reports
 * progress through the optional callback. The preference key and file-name strings at the bottom
 * are plain constants.
 */
package com.dortara.wallet.collect.lib.common

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat

const val SP_KEY_SHOW_WINDOW_OVERLAY = "show_window_overlay"

/**
 * These two formatters are shared by every call to parseTime and parseTimeWithMilliseconds;
 * formatTime instead builds a new formatter from its pattern on each call.
 */
val simpleTimeFormater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
val simpleTimeFormaterWithMillis = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
fun Long.parseTime(): String = simpleTimeFormater.format(this)
fun Long.parseTimeWithMilliseconds(): String = simpleTimeFormaterWithMillis.format(this)
fun Long.formatTime(reg: String): String = SimpleDateFormat(reg).format(this)
/**
 * Shows the receiver string in a centred toast, using the inflated custom layout instead of the
 * default toast view.
 */
fun String.toast(context: Context, length: Int = Toast.LENGTH_SHORT) {
    val toast = Toast(context)
    val view = LayoutInflater.from(context).inflate(com.dortara.android_base.R.layout.layout_toast_center, null)
    toast.view = view.apply {
        findViewById<TextView>(com.dortara.android_base.R.id.tv_toast_message)!!.text = this@toast
    }
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = length
    toast.show()
}

fun Context.toast(str: String): Unit = Toast.makeText(this, str, Toast.LENGTH_SHORT).show()

/**
 * BigDecimal.valueOf goes through the double's shortest string form, so 0.1 becomes exactly 0.1
 * rather than its binary expansion.
 */
fun Double.toBigDecimal(): BigDecimal = BigDecimal.valueOf(this)

/**
 * Searches recursively, including the receiver itself, and matches any file whose name contains
 * the text, case-sensitively.
 */
fun File.grep(name: String): List<File> =
    this.walkTopDown().filter { f -> f.name.contains(name) }.toList()


/**
 * Null gives "0.00", and plain strings without a point are returned unchanged. Values below one
 * keep at most n fractional digits. Larger values keep max(integer digits, n) digits. For 123.456
 * with n = 4: "123456", sf = 4, exp = 2, 1234.56 rounds HALF_UP to 1235, and dividing by 10 gives
 * "123.5".
 */
fun java.math.BigDecimal?.roundToSignificantFigures(n: Int = 16): String {
    if (this == null) return "0.00"
    var result = this.toPlainString()
    if (!result.contains(".")) {
        return result
    }

    if (this < BigDecimal.ONE) {
        val p = "".padStart(n, '#')
        result = DecimalFormat("0.$p").format(this)
        return result
    }

    val decimalDot = result.indexOf(".")
    result = result.replace(".", "")
    result = java.math.BigDecimal(result).toPlainString()
    val sf = decimalDot.coerceAtLeast(n)
    if (result.length > sf) {
        val exp = result.length - sf
        val value = java.math.BigDecimal(result).divide(java.math.BigDecimal.TEN.pow(exp))
            .setScale(0, RoundingMode.HALF_UP)
        result = value.toPlainString()
        val exp2 = sf - decimalDot
        result = value.divide(BigDecimal.TEN.pow(exp2)).toPlainString()
        return result
    } else {
        val value = BigDecimal(result)
        result = value.toPlainString()
        val exp2 = result.length - decimalDot
        result = value.divide(BigDecimal.TEN.pow(exp2)).toPlainString()
    }
    return result
}

fun File.copyTo(
    target: File,
    overwrite: Boolean = false,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    callback: ((Double) -> Unit)? = null
): File {
    // Rules: the source must exist. An existing target is deleted first, but only when overwrite
    // is true.
    if (!exists()) {
        throw NoSuchFileException(this, null, "The source file doesn't exist.")
    }

    if (target.exists()) {
        if (!overwrite)
            throw FileAlreadyExistsException(this, target, "The destination file already exists.")
        else if (!target.delete())
            throw FileAlreadyExistsException(
                this,
                target,
                "Tried to overwrite the destination, but failed to delete it."
            )
    }

    // For a directory, only the target directory is created and nothing is copied into it.
    if (this.isDirectory) {
        if (!target.mkdirs())
            throw FileSystemException(this, target, "Failed to create target directory.")
    } else {
        target.parentFile?.mkdirs()

        FileInputStream(this).use { input ->
            FileOutputStream(target).use { output ->
                input.copyTo(this.length(), output, bufferSize, callback)
            }
        }
    }
    return target
}

/**
 * Reports percent after each chunk, then 100.0 once more. For a fileLength of 10000 and a
 * 4096-byte buffer, the callback gets 40.96, 81.92, 100.0 and then 100.0 again. An empty stream
 * skips the loop, so the callback gets only 100.0.
 */
fun InputStream.copyTo(
    fileLength: Long,
    out: OutputStream,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    callback: ((Double) -> Unit)? = null
): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)

        val percent = (bytesCopied * 100.0) / fileLength
        callback?.invoke(percent)
    }
    callback?.invoke(100.0)
    return bytesCopied
}


val SP_FILE_NAME = "device"
val SP_KEY_DEVICE_INFO = "device_info"
val SP_KEY_SEC = "sec"
val SP_KEY_CLEARED = "clear"
val SP_KEY_COUNT_LAST = "last"
val SP_KEY_DEVICE_NAME = "device_name"
