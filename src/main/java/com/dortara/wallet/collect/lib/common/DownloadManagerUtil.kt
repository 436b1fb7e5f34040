/*
 * Queues a file download with the system DownloadManager and returns its id, which
 * clearCurrentTask later takes to remove the task. The file is always saved in the app's external
 * files directory as the package name plus .apk, whatever file name the URL carries.
 */
package com.dortara.wallet.collect.lib.common

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.StrictMode

object DownloadManagerUtil {
    fun download(activity: Activity, url: String?, title: String?, desc: String?): Long {
        val downloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val builder = StrictMode.VmPolicy.Builder()
        // Installs an empty VM policy, replacing any StrictMode VM checks set earlier in the
        // process.
        StrictMode.setVmPolicy(builder.build())
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(title)
        request.setDescription(desc)

        request.setRequiresDeviceIdle(false) // 不限制系统空闲状态
        request.setRequiresCharging(false) // 不限制充电时执行

        // URL 中的文件名
        val uri = Uri.parse(url)
        val paths = uri.pathSegments
        // last() throws when the URL has no path segments, so a URL with only a host fails here.
        val name = paths.last()

        // 允许 WiFi 和移动网络，不允许漫游
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
        )
        request.setAllowedOverRoaming(false)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // 保存到应用外部文件目录下，以包名命名
        request.setDestinationInExternalFilesDir(activity, null, activity.packageName + ".apk")

        /**
         * 此处设置应用在扫描时能扫到这个文件
         */
        request.allowScanningByMediaScanner()

        // 加入下载队列，开始下载
        return downloadManager.enqueue(request)
    }

    fun clearCurrentTask(activity: Activity, downloadId: Long) {
        val downloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        try {
            // remove cancels the download and deletes its file; an IllegalArgumentException from
            // it is printed and swallowed.
            downloadManager.remove(downloadId)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
