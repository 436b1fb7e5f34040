package cn.dortara.android.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Draws the drawable (its bounds must be set) in place of the spanned characters, centred on the
 * text line, with [leftSpace] pixels of space before it.
 */
class CenterSpaceImageSpan(drawable: Drawable, private val leftSpace: Int) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            // Keeps the line's own text metrics, growing them only when the image is taller.
            val textFm = paint.fontMetricsInt
            val textHeight = textFm.descent - textFm.ascent
            if (bounds.height() > textHeight) {
                val extra = (bounds.height() - textHeight) / 2
                fm.ascent = textFm.ascent - extra
                fm.descent = textFm.descent + extra
            } else {
                fm.ascent = textFm.ascent
                fm.descent = textFm.descent
            }
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return leftSpace + bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fm = paint.fontMetricsInt
        // The centre of the text sits halfway between ascent and descent below the baseline y.
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x + leftSpace, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
