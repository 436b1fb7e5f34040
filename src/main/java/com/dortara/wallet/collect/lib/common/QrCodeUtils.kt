package com.dortara.wallet.collect.lib.common

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR codes as bitmaps (zxing).
 */
object QrCodeUtils {
    /**
     * A width x height QR code of [content], [black] modules on [white].
     *
     * @param charset the content's character set, e.g. "UTF-8"
     * @param errorCorrectionLevel "L", "M", "Q" or "H"
     * @param margin the quiet zone in modules, e.g. "0"
     * @return null for empty content, sizes below 1 or content the code cannot hold
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int, charset: String?, errorCorrectionLevel: String?,
        margin: String?, black: Int, white: Int
    ): Bitmap? {
        if (content.isNullOrEmpty() || width < 1 || height < 1) return null
        return try {
            val hints = HashMap<EncodeHintType, Any>()
            if (!charset.isNullOrEmpty()) hints[EncodeHintType.CHARACTER_SET] = charset
            if (!errorCorrectionLevel.isNullOrEmpty()) hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.valueOf(errorCorrectionLevel)
            if (!margin.isNullOrEmpty()) hints[EncodeHintType.MARGIN] = margin
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) black else white
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
