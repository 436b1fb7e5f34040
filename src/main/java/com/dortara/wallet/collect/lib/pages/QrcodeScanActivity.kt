/*
 * Shows a camera QR-code scanner by handing the surface, viewfinder and torch views to a
 * CaptureHelper. It forwards the activity's lifecycle and touch events to that helper. initUI has
 * to run in onCreate before the other overrides, because each of them dereferences mCaptureHelper
 * with !!.
 */
package com.dortara.wallet.collect.lib.pages

import android.os.Bundle
import android.view.MotionEvent

import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityQrcodeScanBinding
import com.king.zxing.CaptureHelper
import com.king.zxing.OnCaptureCallback
import com.king.zxing.camera.CameraManager

class QrcodeScanActivity : BaseActivity(), OnCaptureCallback {
    /**
     * Null until initUI runs; every later use asserts that it is non-null.
     */
    private var mCaptureHelper: CaptureHelper? = null
    private val viewbinding: ActivityQrcodeScanBinding by lazy {
        ActivityQrcodeScanBinding.inflate(layoutInflater)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewbinding.root)
        setTitle(getString(R.string.scan))
        initUI()
        setBack()
    }


    fun initUI() {
        mCaptureHelper =
            CaptureHelper(this, viewbinding.surfaceView, viewbinding.viewfinderView, viewbinding.ivTorch)
        mCaptureHelper!!.setOnCaptureCallback(this)
        mCaptureHelper!!.onCreate()
    }

    @Deprecated("")
    fun getCameraManager(): CameraManager = mCaptureHelper!!.getCameraManager()

    override fun onResume() {
        super.onResume()
        mCaptureHelper!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mCaptureHelper!!.onPause();
    }

    override fun onDestroy() {
        super.onDestroy()
        mCaptureHelper!!.onDestroy()
    }

    /**
     * Touch events go to the helper first, then to the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mCaptureHelper!!.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Always returns false; the scanned text is not handled in this class.
     */
    override fun onResultCallback(result: String?): Boolean {
        return false
    }
}
