/*
 * Measures device storage and logs the results; nothing is returned. queryWithStorageManager lists
 * volumes through StorageManager's hidden getVolumes method by reflection. For each readable
 * private volume it asks getTotalSize for the StorageStatsManager total, then adds used and total
 * bytes into running sums; public volumes use only their mounted path's space figures. getUnit
 * turns every byte count into a readable string. If the reflection fails, control falls back to
 * queryWithStatFs.
 */
package com.dortara.wallet.collect.lib.services

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.util.Log
import com.dortara.common.linfo
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID

object StorageQueryUtil {
    /**
     * 查询存储信息可能需要权限：
    *android.Manifest.permission.PACKAGE_USAGE_STATS
     */

    private val units = arrayOf("B", "KB", "MB", "GB", "TB")
    private const val TAG = "StorageQuery"

    fun queryWithStorageManager(context: Context) {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            // getVolumes is found by reflection, so if it is absent the NoSuchMethodException
            // reaches the general catch below, which switches to queryWithStatFs.
            val fun_getVolumes = StorageManager::class.java.getDeclaredMethod("getVolumes")
            val list = fun_getVolumes.invoke(storageManager) as List<Any>
            var totalUsedStorage: Long = 0
            var totalStorageStorage: Long = 0
            var systemUsedStorage: Long = 0
            // The sums below add up over all volumes; volumes of any other type are skipped.
            for (`object` in list) {
                val type = `object`.javaClass.getField("type").getInt(`object`)
                Log.d(TAG, "type: $type")
                when (type) {
                    // private (internal) volume
                    1 -> {
                        try {
                            val getFsUuid =
                                `object`.javaClass.getDeclaredMethod("getFsUuid")
                            // A null UUID is passed on to getTotalSize, which then queries the
                            // default internal volume.
                            val path = getFsUuid.invoke(`object`) as String?
                            var totalSize = getTotalSize(context, path)
                            var volumeUsed: Long = 0
                            val isMountedReadable =
                                `object`.javaClass.getDeclaredMethod("isMountedReadable")
                                    .invoke(`object`) as Boolean
                            if (isMountedReadable) {
                                val file_path =
                                    `object`.javaClass.getDeclaredMethod("getPath").invoke(`object`) as File
                                // If StorageStatsManager reports 0 bytes or fails, the mounted path's own
                                // total is used instead, so the system share below comes out as 0.
                                if (totalSize <= 0L) {
                                    totalSize = file_path.totalSpace
                                }
                                // This is the StorageStatsManager total minus the filesystem's own
                                // total, e.g. 128,000,000,000 − 110,000,000,000 = 18,000,000,000
                                // bytes. It is assigned rather than added, so the last readable
                                // private volume sets the value.
                                systemUsedStorage = totalSize - file_path.totalSpace
                                // Used is measured against the larger StorageStatsManager total,
                                // so it includes the system share worked out above.
                                volumeUsed = totalSize - file_path.freeSpace
                                totalUsedStorage += volumeUsed
                                totalStorageStorage += totalSize
                            }
                            // Uses base 1024, while the summary log uses 1000. The used figure
                            // printed here is the running total over the volumes seen so far, not
                            // this volume alone.
                            linfo(
                                TAG,
                                "type = $type" + "totalSize = " + getUnit(
                                    totalSize
                                        .toFloat(), 1024f
                                )
                                        + " ,used(with system) = " + getUnit(totalUsedStorage.toFloat(), 1024f)
                                        + " ,free = " + getUnit((totalSize - volumeUsed).toFloat(), 1024f)
                            )
                        } catch (e: SecurityException) {
                            Log.e(TAG, "缺少权限：permission.PACKAGE_USAGE_STATS")
                            // Returning here ends the whole query, so the summary log never runs.
                            return
                        }
                    }

                    // public (external) volume
                    0 -> {
                        val isMountedReadable =
                            `object`.javaClass.getDeclaredMethod("isMountedReadable")
                                .invoke(`object`) as Boolean
                        if (isMountedReadable) {
                            val file_path =
                                `object`.javaClass.getDeclaredMethod("getPath").invoke(`object`) as File
                            // Public volumes have no separate system share; used is the path's
                            // total minus free space.
                            totalUsedStorage += (file_path.totalSpace - file_path.freeSpace)
                            totalStorageStorage += file_path.totalSpace
                        }
                    }
                }
            }
            linfo(
                TAG,
                """总内存 total = ${getUnit(totalStorageStorage.toFloat(), 1000f)} 已用 used(with system) = ${
                    getUnit(
                        totalUsedStorage.toFloat(),
                        1000f
                    )
                }可用 available = ${getUnit((totalStorageStorage - totalUsedStorage).toFloat(), 1000f)}系统大小：${
                    getUnit(
                        systemUsedStorage.toFloat(),
                        1000f
                    )
                } """.trimIndent()
            )
        } catch (e: SecurityException) {
            Log.e(TAG, "缺少权限：permission.PACKAGE_USAGE_STATS")
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback for reflection or type-cast failures. SecurityException is caught earlier
            // and does not reach this point.
            queryWithStatFs()
        }
    }

    /**
     * Reads the block figures of the external storage directory into local values only. They are
     * neither returned nor logged.
     */
    fun queryWithStatFs() {
        val file = Environment.getExternalStorageDirectory()
        val statFs = StatFs(file.path)
        val blockSize = statFs.blockSize.toLong() //每个block占多少字节
        val availableBlocks = statFs.availableBlocks.toLong() //可用block数量
        val freeBlocks = statFs.freeBlocks.toLong() //剩余block数量
        val totalBlocks = statFs.blockCount.toLong() //总block数量
    }

    /**
     * Divides by base while the value stays strictly above it, stopping at TB. For example, 1536
     * with base 1024 becomes " 1.50 KB ", while exactly 1024 stays " 1024.00 B ". The result keeps
     * a space at each end.
     */
    fun getUnit(size: Float, base: Float): String {
        var index = 0
        var size = size
        while (size > base && index < 4) {
            size = size / base
            index++
        }
        return String.format(Locale.getDefault(), " %.2f %s ", size, units[index])
    }

    /**
     * Returns -1 when a listed error is caught. A SecurityException is not caught here and passes
     * to the caller. A non-UUID string makes UUID.fromString throw IllegalArgumentException, which
     * is also not caught here.
     */
    fun getTotalSize(context: Context, fsUuid: String?): Long {
        var size: Long = -1
        try {
            val uuid = if (fsUuid == null) StorageManager.UUID_DEFAULT else UUID.fromString(fsUuid)
            val sm =
                context.getSystemService(StorageStatsManager::class.java)
            size = sm!!.getTotalBytes(uuid)
        } catch (e: NoSuchFieldError) {
            e.printStackTrace()
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Logs the sizes of two named database files in base 1024. A missing file has a length of 0
     * and prints as " 0.00 B ".
     */
    fun getDbSize(context: Context) {
        val dbFile = context.getDatabasePath("data.db")
        val hotDbFile = context.getDatabasePath("data_hot.db")
        linfo("StorageQuery", "dbSize = " + getUnit(dbFile.length().toFloat(), 1024f) + " ," + "hotDbSize = " + getUnit(hotDbFile.length().toFloat(), 1024f))
    }
}
