/*
 * Stand-in for com.king.zxing.CaptureHelper (ZXingLite 1.x, not served by any registry): runs a QR
 * scan for an activity. Its camera (camera.CameraManager) sees the image file the system property
 * qrscan.image names; while the activity is resumed each frame is decoded with zxing core, and the
 * first code found is passed to the OnCaptureCallback as a scan would pass it. When the callback
 * does not handle it, the activity ends with RESULT_OK and the text in the extra "SCAN_RESULT".
 * ivTorch switches the torch. Only the members the app calls.
 */
package com.king.zxing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.king.zxing.camera.CameraManager

class CaptureHelper(
    private val activity: Activity,
    private val surfaceView: SurfaceView,
    private val viewfinderView: ViewfinderView,
    private val ivTorch: View?
) {
    private val cameraManager = CameraManager(activity)
    private val handler = Handler(Looper.getMainLooper())
    private var onCaptureCallback: OnCaptureCallback? = null
    private val scanFrame = object : Runnable {
        override fun run() {
            val text = cameraManager.readFrame()?.let { decode(it) }
            if (text != null) onResult(text) else handler.postDelayed(this, FRAME_INTERVAL)
        }
    }

    fun setOnCaptureCallback(callback: OnCaptureCallback?) {
        onCaptureCallback = callback
    }

    fun getCameraManager(): CameraManager = cameraManager

    fun onCreate() {
        ivTorch?.setOnClickListener {
            cameraManager.setTorch(!cameraManager.isTorchOn)
            it.isSelected = cameraManager.isTorchOn
        }
    }

    fun onResume() {
        cameraManager.openDriver()
        viewfinderView.visibility = View.VISIBLE
        handler.post(scanFrame)
    }

    fun onPause() {
        handler.removeCallbacks(scanFrame)
        cameraManager.closeDriver()
        ivTorch?.isSelected = false
    }

    fun onDestroy() {
        handler.removeCallbacks(scanFrame)
    }

    /** Pinch zoom needs a real camera; this one has none, so touches are left to the activity. */
    fun onTouchEvent(event: MotionEvent): Boolean = false

    private fun onResult(text: String) {
        if (onCaptureCallback?.onResultCallback(text) == true) return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(SCAN_RESULT, text))
        activity.finish()
    }

    private fun decode(frame: Bitmap): String? {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        return try {
            QRCodeReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: NotFoundException) {
            null
        } catch (e: ReaderException) {
            Log.w("CaptureHelper", "no readable code: $e")
            null
        }
    }

    companion object {
        private const val SCAN_RESULT = "SCAN_RESULT"
        private const val FRAME_INTERVAL = 500L
    }
}
