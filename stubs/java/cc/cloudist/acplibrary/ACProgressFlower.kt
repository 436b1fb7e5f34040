/*
 * Stand-in for cc.cloudist.acplibrary.ACProgressFlower (ACProgressLite, not served by any
 * registry): a plain progress dialog, a spinning indicator in themeColor on a dark rounded
 * panel, turning as direction says. Only the members the app calls.
 */
package cc.cloudist.acplibrary

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar

class ACProgressFlower private constructor(context: Context, builder: Builder) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val size = (100 * context.resources.displayMetrics.density).toInt()
        val padding = size / 4
        val panel = FrameLayout(context)
        panel.background = GradientDrawable().apply {
            setColor(Color.argb(204, 0, 0, 0))
            cornerRadius = padding / 2f
        }
        panel.setPadding(padding, padding, padding, padding)
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.indeterminateTintList = ColorStateList.valueOf(builder.themeColor)
        if (builder.direction == ACProgressConstant.DIRECT_ANTI_CLOCKWISE) progressBar.scaleX = -1f
        panel.addView(progressBar, FrameLayout.LayoutParams(size - 2 * padding, size - 2 * padding))
        setContentView(panel)
    }

    class Builder(private val context: Context?) {
        internal var direction = ACProgressConstant.DIRECT_CLOCKWISE
        internal var themeColor = Color.WHITE
        internal var fadeColor = Color.DKGRAY

        fun direction(direction: Int) = apply { this.direction = direction }

        fun themeColor(color: Int) = apply { themeColor = color }

        /** The colour the petals fade to; the plain indicator has one colour, so it is kept only. */
        fun fadeColor(color: Int) = apply { fadeColor = color }

        fun build(): ACProgressFlower = ACProgressFlower(requireNotNull(context) { "no context" }, this)
    }
}
