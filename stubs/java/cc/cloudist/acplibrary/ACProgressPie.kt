/*
 * Stand-in for cc.cloudist.acplibrary.ACProgressPie (ACProgressLite, not served by any
 * registry): a plain progress dialog with a bar, pieColor on ringColor, that setPiePercentage
 * fills (manual update) or that runs by itself (auto update).
 * Only the members the app calls.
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

/**
 * Draws a horizontal ProgressBar, pieColor over a ringColor track, where the library draws a pie;
 * the bar is indeterminate unless updateType is PIE_MANUAL_UPDATE, so what setPiePercentage sets
 * shows only in that mode.
 */
class ACProgressPie private constructor(context: Context, builder: Builder) : Dialog(context) {
    private val progressBar: ProgressBar

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val size = (100 * context.resources.displayMetrics.density).toInt()
        val padding = size / 8
        val panel = FrameLayout(context)
        panel.background = GradientDrawable().apply {
            setColor(Color.argb(204, 0, 0, 0))
            cornerRadius = padding.toFloat()
        }
        panel.setPadding(padding, padding, padding, padding)
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        progressBar.isIndeterminate = builder.updateType != ACProgressConstant.PIE_MANUAL_UPDATE
        progressBar.progressTintList = ColorStateList.valueOf(builder.pieColor)
        progressBar.indeterminateTintList = ColorStateList.valueOf(builder.pieColor)
        progressBar.progressBackgroundTintList = ColorStateList.valueOf(builder.ringColor)
        panel.addView(progressBar, FrameLayout.LayoutParams(size * 2, FrameLayout.LayoutParams.WRAP_CONTENT))
        setContentView(panel)
    }

    /**
     * Shows how far the work is, from 0 (empty) to 1 (full).
     */
    fun setPiePercentage(percentage: Float) {
        progressBar.progress = (percentage.coerceIn(0f, 1f) * 100).toInt()
    }

    class Builder(private val context: Context?) {
        internal var ringColor = Color.WHITE
        internal var pieColor = Color.WHITE
        internal var updateType = ACProgressConstant.PIE_AUTO_UPDATE

        fun ringColor(color: Int) = apply { ringColor = color }

        fun pieColor(color: Int) = apply { pieColor = color }

        fun updateType(type: Int) = apply { updateType = type }

        fun build(): ACProgressPie = ACProgressPie(requireNotNull(context) { "no context" }, this)
    }
}
