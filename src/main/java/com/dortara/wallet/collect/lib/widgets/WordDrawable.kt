package com.dortara.wallet.collect.lib.widgets

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import org.xmlpull.v1.XmlPullParser

/**
 * Placeholder art of an image button, from XML (`<drawable class="...WordDrawable"
 * android:text="@string/..." android:color="#..." />`): one solid rounded box in android:color
 * with the button's word on it in white, sized to the word; scaled to fit smaller bounds.
 */
class WordDrawable : Drawable() {
    private val box = Paint(Paint.ANTI_ALIAS_FLAG)
    private val word = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }
    private var text = ""
    private var pad = 0f

    override fun inflate(r: Resources, parser: XmlPullParser, attrs: AttributeSet, theme: Resources.Theme?) {
        // obtainAttributes wants the ids in ascending order: text (0x0101014f) before color (0x010101a5)
        val a = r.obtainAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.color))
        text = a.getString(0) ?: ""
        box.color = a.getColor(1, Color.DKGRAY)
        a.recycle()
        word.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, r.displayMetrics)
        pad = 6 * r.displayMetrics.density
    }

    override fun getIntrinsicWidth() = (word.measureText(text) + 2 * pad).toInt()

    override fun getIntrinsicHeight() = (word.fontSpacing + 2 * pad).toInt()

    override fun draw(canvas: Canvas) {
        val b = RectF(bounds)
        canvas.drawRoundRect(b, pad, pad, box)
        val scale = minOf(1f, b.width() / intrinsicWidth, b.height() / intrinsicHeight)
        canvas.save()
        canvas.scale(scale, scale, b.centerX(), b.centerY())
        canvas.drawText(text, b.centerX(), b.centerY() - (word.ascent() + word.descent()) / 2, word)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        box.alpha = alpha
        word.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        box.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
