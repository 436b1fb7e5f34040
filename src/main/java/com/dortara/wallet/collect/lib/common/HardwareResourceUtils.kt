/*
 * Reads this process's CPU figures from Linux in two ways. One runs top once and treats the row
 * holding a CPU column as the header, turning it into titles. It then maps the fields of the row
 * whose first field equals this process's id onto those titles, cutting off any percent text. The
 * other samples /proc/stat and /proc/<pid>/stat 360 ms apart and divides the process's tick growth
 * by the total tick growth. IO errors are swallowed: the first then returns what it collected, the
 * second 0.0.
 */
package com.dortara.wallet.collect.lib.common

import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.math.BigDecimal
import java.util.HashMap

object HardwareResourceUtils {
    fun getCpuUsageForHigherVersion(): HashMap<String, String> {
        val pid = android.os.Process.myPid().toString()
        println(pid)
        val resultMap = hashMapOf<String, String>()
        var execProcess: Process? = null
        try {
            execProcess = Runtime.getRuntime().exec("top -n 1")
            val bufferedReader = BufferedReader(InputStreamReader(execProcess.inputStream))
            var line: String?
            var cpu_all_index = -1
            val titles = arrayListOf<String>()
            while (bufferedReader.readLine().also { line = it } != null) {
                line = line!!.trim { it <= ' ' }
                if (TextUtils.isEmpty(line)) continue
                val cpuIndex = getCPUIndex(line!!)
                // the header line of top holds the column titles
                if (cpuIndex != -1) {
                    val tempTitles = getTitles(line!!)
                    // Only the first header seen supplies titles, but any later header still
                    // updates cpu_all_index.
                    if (!tempTitles.isNullOrEmpty() && titles.isEmpty()) {
                        titles.addAll(tempTitles)
                    }
                    cpu_all_index = cpuIndex
                } else if (line!!.split("\\s+".toRegex()).first() == pid && cpu_all_index != -1) {
                    val split = line!!.split("\\s+".toRegex()).toTypedArray()
                    // Values are paired by position, titles[i] with split[i], and the first row
                    // that passes this length check ends the loop.
                    if (split.size > cpu_all_index) {
                        titles.forEachIndexed { index, title ->
                            var value = split[index]
                            if (value.contains("%")) {
                                // Keeps the text before the last '%', so "12.5%" becomes "12.5".
                                value = value.substring(0, value.lastIndexOf("%"))
                            }
                            resultMap.put(title, value)
                        }
                        break
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Kills the top process on every path, including the early break and IO failure.
            execProcess?.destroy()
        }
        return resultMap
    }


    /**
     * Returns the position of the first whitespace-separated token containing "CPU", or -1; a
     * non-negative result marks the header row.
     */
    private fun getCPUIndex(str: String): Int {
        if (str.contains("CPU")) {
            val split = str.split("\\s+".toRegex()).toTypedArray()
            split.forEachIndexed { index, value ->
                if (value.contains("CPU")) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Takes the header text from "PID" through the end of "ARGS" (4 is its length); returns null
     * for a line without "CPU".
     */
    private fun getTitles(str: String): List<String>? {
        if (str.contains("CPU")) {
            val startIndex = str.indexOf("PID")
            val endIndex = str.lastIndexOf("ARGS")
            val substring = str.substring(startIndex, endIndex + 4)
            val list = substring.split("\\s+".toRegex())
            val targetTitle: String? =
                list.firstOrNull { it -> it.contains("CPU") }
            var targetTitleIndex: Int = list.indexOf(targetTitle)
            val mutableList = list.toMutableList()
            // Inserting "S" shifts the CPU token one place right, where it is renamed. For
            // example, [PID, USER, S[%CPU], %MEM] becomes [PID, USER, S, CPU, MEM], which has one
            // more title than the header had tokens.
            mutableList.add(targetTitleIndex, "S")
            targetTitleIndex++
            mutableList[targetTitleIndex] = "CPU"
            val newMemTitle = list.firstOrNull { it.contains("MEM") }
            val newMemTitleIndex = mutableList.indexOf(newMemTitle)
            mutableList[newMemTitleIndex] = "MEM"
            return mutableList
        }
        return null
    }

    private fun getRAMIndex(str: String): Int {
        if (str.contains("MEM")) {
            val split = str.split("\\s+".toRegex()).toTypedArray()
            split.forEachIndexed { index, value ->
                if (value.contains("MEM")) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Samples the CPU time of a process twice and returns its share of the total CPU time.
     *
     * @param pid process number
     * @return the usage in percent rounded to two decimals, or 0.0 if the stat files can't be read
     */
    fun getProcessCpuUsage(pid: String): Double {
        var reader: RandomAccessFile? = null
        var pidReader: RandomAccessFile? = null
        try {
            reader = RandomAccessFile("/proc/stat", "r")
            var load: String = reader.readLine()

            // the first line starts with "cpu" and two spaces, so the times begin at index 2
            var toks = load.split(" ".toRegex()).toTypedArray()
            // Sums every time field of the aggregate cpu line into one tick total.
            var totalCpu1 = 0.0
            for (i in 2 until toks.size) {
                totalCpu1 += toks[i].toDouble()
            }
            BufferedReader(FileReader("/proc/$pid/stat")).use { it.readLine() }
            pidReader = RandomAccessFile("/proc/$pid/stat", "r")
            var pidLoad: String = pidReader.readLine()
            var pidToks = pidLoad.split(" ".toRegex()).toTypedArray()
            // utime + stime + cutime + cstime
            val processCpu1 = (pidToks[13].toDouble() + pidToks[14].toDouble() + pidToks[15].toDouble()
                    + pidToks[16].toDouble())
            try {
                // This pause is the sampling window; both files are then re-read from offset 0 for
                // the second sample.
                Thread.sleep(360L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            reader.seek(0)
            load = reader.readLine()
            reader.close()

            toks = load.split(" ".toRegex()).toTypedArray()
            var totalCpu2 = 0.0
            for (i in 2 until toks.size) {
                totalCpu2 += toks[i].toDouble()
            }
            pidReader.seek(0)
            pidLoad = pidReader.readLine()
            pidToks = pidLoad.split(" ".toRegex()).toTypedArray()
            // For example, totals rising from 10000 to 10400 and process ticks from 500 to 520
            // give 20 * 100 / 400 = 5.0.
            val usage = (pidToks[13].toDouble() + pidToks[14].toDouble() + pidToks[15].toDouble()
                    + pidToks[16].toDouble() - processCpu1) * 100.0 / (totalCpu2 - totalCpu1)
            val b = BigDecimal(usage)
            // Rounds half up to two places, so 3.14159 becomes 3.14.
            return b.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            reader?.close()
            pidReader?.close()
        }
        return 0.0
    }
}
