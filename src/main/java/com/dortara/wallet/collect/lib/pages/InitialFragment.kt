/*
 * Base for each step of a fragment-based setup flow: a step must supply a title resource and
 * next(), and may override skip, back handling, button label and next visibility.
 */
package com.dortara.wallet.collect.lib.pages

import androidx.fragment.app.Fragment

import com.dortara.android_base.R

abstract class InitialFragment : Fragment() {
    abstract fun stepName (): Int

    abstract fun next(): Boolean

    open fun skip() {

    }

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun btnText(): Int {
        return R.string.confirmed
    }

    open fun showNext(): Boolean {
        return true
    }
}
