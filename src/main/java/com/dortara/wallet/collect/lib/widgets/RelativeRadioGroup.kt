package com.dortara.wallet.collect.lib.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A radio group whose radio buttons may sit anywhere inside it, nested in other layouts too (a
 * RadioGroup only handles its direct children): checking one unchecks the others.
 */
class RelativeRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The id of the checked radio button, or View.NO_ID (-1) when none is checked. */
    var checkedRadioButtonId: Int = View.NO_ID
        private set

    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (isChecked) check(button.id)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        radioButtons(child).forEach {
            it.setOnCheckedChangeListener(checkedChangeListener)
            if (it.isChecked) check(it.id)
        }
    }

    /**
     * Checks the radio button [id] and unchecks the others.
     */
    private fun check(id: Int) {
        checkedRadioButtonId = id
        radioButtons(this).forEach {
            if (it.id != id && it.isChecked) it.isChecked = false
            else if (it.id == id && !it.isChecked) it.isChecked = true
        }
    }

    private fun radioButtons(view: View): List<RadioButton> = when (view) {
        is RadioButton -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { radioButtons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
