/*
 * Stand-in for com.king.zxing.OnCaptureCallback (ZXingLite 1.x, not served by any registry; its
 * 2.x/3.x have another API): what CaptureHelper tells about a scan.
 */
package com.king.zxing

interface OnCaptureCallback {
    /**
     * The text of a scanned code. Return true when handled here; false lets CaptureHelper end the
     * scan screen with the text as its result ("SCAN_RESULT").
     */
    fun onResultCallback(result: String?): Boolean
}
