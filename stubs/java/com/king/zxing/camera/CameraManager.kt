/*
 * Stand-in for com.king.zxing.camera.CameraManager (ZXingLite 1.x, not served by any registry):
 * the camera. A camera is a device this program does not have here, so the "camera" is an image
 * file: the system property qrscan.image names it, and each frame is that image.
 */
package com.king.zxing.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class CameraManager(val context: Context) {
    var isOpen = false
        private set
    var isTorchOn = false
        private set

    fun openDriver() {
        isOpen = true
    }

    fun closeDriver() {
        isOpen = false
        isTorchOn = false
    }

    fun setTorch(on: Boolean) {
        isTorchOn = on
    }

    /**
     * The current frame: the image file that qrscan.image names, or null when the camera is
     * closed or no readable image is named.
     */
    fun readFrame(): Bitmap? {
        if (!isOpen) return null
        val path = System.getProperty(IMAGE_PROPERTY) ?: return null
        val file = File(path)
        if (!file.isFile) return null
        val bytes = file.readBytes()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    companion object {
        /** The system property naming the image file the camera sees. */
        const val IMAGE_PROPERTY = "qrscan.image"
    }
}
