/*
 * Stand-in for com.androidadvance.topsnackbar.TSnackbar (TopSnackbar, not served by any registry):
 * a snackbar shown at the top of the screen. It hands on to Material's Snackbar and moves the bar
 * to the top of its parent. Only the members the app calls.
 */
package com.androidadvance.topsnackbar

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

class TSnackbar private constructor(private val snackbar: Snackbar) {
    fun show() = snackbar.show()

    companion object {
        /**
         * A bar with [text] for [duration] (Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE
         * or milliseconds), in the screen that holds [view].
         */
        fun make(view: View, text: CharSequence, duration: Int): TSnackbar {
            val snackbar = Snackbar.make(view, text, duration)
            val barView = snackbar.view
            when (val params = barView.layoutParams) {
                is CoordinatorLayout.LayoutParams -> params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                is FrameLayout.LayoutParams -> params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            return TSnackbar(snackbar)
        }
    }
}
