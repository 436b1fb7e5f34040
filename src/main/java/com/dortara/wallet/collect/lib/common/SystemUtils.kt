/*
 * Collects device and app descriptors as strings or numbers for reporting. CPU name and RAM size
 * come from reading the kernel files /proc/cpuinfo and /proc/meminfo. ABI list, maker, model and a
 * multi-line build summary come from android.os.Build, and screen size comes from a Context's
 * display metrics. The companion reads the app's own package version. Nothing is kept between
 * calls, so the methods can run in any order, and most read failures fall back to null, 0 or an
 * empty string instead of throwing.
 */
package com.dortara.wallet.collect.lib.common

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class SystemUtils {

    /** CPU 型号 **/
    fun getCpuName(): String? {
        // Returns null when /proc/cpuinfo cannot be opened or read; only IOException is caught,
        // and use closes the reader whether reading succeeds or throws.
        try {
            val fr = FileReader("/proc/cpuinfo")
            val d = BufferedReader(fr)
            // Takes the last line of /proc/cpuinfo and splits it once, at the first colon followed
            // by whitespace. Index 1 is the text after that colon, or "" when there is none (e.g. a
            // blank last line).
            return d.use { it.readLines().last().split(Regex(":\\s+"), 2).getOrElse(1) { "" } }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /** CPU 指令集 **/
    fun getCpuAbi(): String {
        // Lists every ABI the device supports in the platform's order of preference, in list text
        // form such as "[arm64-v8a, armeabi-v7a]".
        return Build.SUPPORTED_ABIS.toList().toString()
    }

    /** 手机制造商  **/
    fun getManufacture(): String {
        return Build.MANUFACTURER
    }

    /**手机型号 **/
    fun getModel(): String {
        return Build.MODEL
    }

    /** 手机分辨率 **/
    fun getDensity(context: Context): String {
        // Gives the pixel width and then the height of the Context's current display metrics, e.g.
        // "1080 * 2340".
        return context.resources.displayMetrics.widthPixels.toString() + " * " + context.resources.displayMetrics.heightPixels.toString()
    }

    /**
     * Reads total RAM from the first line of /proc/meminfo and returns it in whole megabytes, or 0
     * when an IOException occurs.
     */
    fun getRamMemory(): Long {
        var initialMemory: Long = 0
        try {
            val localFileReader = FileReader("/proc/meminfo")
            val localBufferedReader = BufferedReader(localFileReader, 8192)
            val firstLine = localBufferedReader.readLine()
            // Splitting on runs of whitespace turns a line like "MemTotal: 3882000 kB" into
            // ["MemTotal:", "3882000", "kB"]; index 1 is the size in kB, and multiplying by 1024L
            // makes the byte count a Long so it does not overflow Int.
            val arrayOfString = firstLine.split(Regex("\\s+"), 0)
            initialMemory = arrayOfString[1].toInt() * 1024L
            localBufferedReader.close()
        } catch (localIOException: IOException) {
        }

        // Integer division takes bytes back to megabytes: 3882000 kB is 3975168000 bytes, then
        // 3882000, then 3791 MB.
        return initialMemory / 1024 / 1024
    }

    companion object {
        /**
         * Gives the package's versionCode as text, or "0" when the package lookup throws, since
         * every exception is swallowed.
         */
        fun getAppVersionCode(context: Context): String {
            var versionCode = 0
            try {
                val pm: PackageManager = context.getPackageManager()
                val pi: PackageInfo =
                    pm.getPackageInfo(context.getPackageName(), 0)
                versionCode = pi.versionCode
            } catch (e: Exception) {
            }
            return versionCode.toString() + ""
        }

        fun getAppVersionName(context: Context): String {
            var versionName = ""
            try {
                val pm: PackageManager = context.getPackageManager()
                val pi: PackageInfo =
                    pm.getPackageInfo(context.getPackageName(), 0)
                // PackageInfo.versionName may be null, so a null name and a failed lookup both
                // yield an empty string.
                versionName = pi.versionName ?: ""
            } catch (e: Exception) {
            }
            return versionName
        }
    }

    /**
     * Builds one labelled line per Build field, starting with the board name. Each raw string
     * begins with a blank line, and trimIndent drops only the first and last blank lines and the
     * common indent. Each piece therefore reduces to a newline followed by its label and value,
     * which puts every field on its own line.
     */
    fun getDeviceInfo(): String {
        return StringBuffer().append("主板：" + Build.BOARD)
            .append(
                """

                系统启动程序版本号：${Build.BOOTLOADER}
                """.trimIndent()
            )
            .append(
                """

                系统定制商：${Build.BRAND}
                """.trimIndent()
            )
            .append(
                """

                cpu指令集：${Build.CPU_ABI}
                """.trimIndent()
            )
            .append(
                """

                cpu指令集2：${Build.CPU_ABI2}
                """.trimIndent()
            )
            .append(
                """

                设置参数：${Build.DEVICE}
                """.trimIndent()
            )
            .append(
                """

                显示屏参数：${Build.DISPLAY}
                """.trimIndent()
            )
            .append(
                """

                无线电固件版本：${Build.getRadioVersion()}
                """.trimIndent()
            )
            .append(
                """

                硬件识别码：${Build.FINGERPRINT}
                """.trimIndent()
            )
            .append(
                """

                硬件名称：${Build.HARDWARE}
                """.trimIndent()
            )
            .append(
                """

                HOST:${Build.HOST}
                """.trimIndent()
            )
            .append(
                """

                修订版本列表：${Build.ID}
                """.trimIndent()
            )
            .append(
                """

                硬件制造商：${Build.MANUFACTURER}
                """.trimIndent()
            )
            .append(
                """

                版本：${Build.MODEL}
                """.trimIndent()
            )
            .append(
                """

                硬件序列号：${Build.SERIAL}
                """.trimIndent()
            )
            .append(
                """

                手机制造商：${Build.PRODUCT}
                """.trimIndent()
            )
            .append(
                """

                描述Build的标签：${Build.TAGS}
                """.trimIndent()
            )
            .append(
                """

                TIME:${Build.TIME}
                """.trimIndent()
            )
            .append(
                """

                builder类型：${Build.TYPE}
                """.trimIndent()
            )
            .append(
                """

                USER:${Build.USER}
                """.trimIndent()
            )
            .toString()
    }

}
