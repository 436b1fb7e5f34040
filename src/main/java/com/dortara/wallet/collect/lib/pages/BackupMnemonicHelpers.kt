package com.dortara.wallet.collect.lib.pages

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.whenCreated
import androidx.recyclerview.widget.RecyclerView
import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentBackupMnemonicNewBinding
import com.dortara.common.AbsWalletApplication
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.Utils

/**
 * Helpers of FragmentBackupMnemonicNew: the step's binding and views are set up on attach, the
 * word grids move words between them on taps, and skipping keeps the wallet without the check.
 */

/**
 * Waits until the host is at least CREATED, then inflates the step's binding and sets up its
 * views (create or restore, as the arguments say).
 */
suspend fun loadMnemonicOnAttach(activity: AppCompatActivity, fragment: FragmentBackupMnemonicNew) {
    activity.lifecycle.whenCreated {
        fragment.viewBinding = FragmentBackupMnemonicNewBinding.inflate(activity.layoutInflater)
        fragment.initView()
    }
}

/**
 * Creates (or restores) the wallet result off the main thread; its mnemonic is then read cached.
 */
fun mnemonicCodeOnUi(walletApplication: AbsWalletApplication?): String? {
    return walletApplication?.getMnemonicCode()
}

/**
 * The skip dialog: confirming keeps the generated wallet as if its words had been typed back,
 * and moves the wizard on; the close icon only dismisses the dialog.
 */
suspend fun skipMnemonic(dialog: DialogFragment, fragment: FragmentBackupMnemonicNew) {
    dialog.viewLifecycleOwner.lifecycle.whenCreated {
        dialog.dialog?.findViewById<View>(R.id.confirm_button)?.setOnClickListener {
            val walletApplication = (fragment.activity?.application as BaseApp?)?.getWalletApplication
            walletApplication?.checkMnemonicCodeSync(walletApplication.getMnemonicCode())
            dialog.dismiss()
            (fragment.activity as? WalletIntialActivity)?.skip()
        }
        dialog.dialog?.findViewById<View>(R.id.closeView)?.setOnClickListener {
            dialog.dismiss()
        }
    }
}

/**
 * Restore mode: tapping a typed word removes it, and typing is possible again below 12 words.
 */
fun initInputCodeCallback(inputCodeView2: RecyclerView, fragment: FragmentBackupMnemonicNew): (String) -> Unit = { word ->
    val adapter = inputCodeView2.adapter as FragmentBackupMnemonicNew.MnemoricAdapter
    adapter.mnemonics.remove(word)
    adapter.notifyDataSetChanged()
    fragment.viewBinding.inputEditTextView.isEnabled = true
}

/**
 * Create mode: tapping a picked word puts it back in the pool.
 */
fun inputCodeCallback(fragment: FragmentBackupMnemonicNew): (String) -> Unit = { word ->
    moveWord(word, fragment.viewBinding.inputCodeView2, fragment.viewBinding.mnemonicRamdomOrderedList)
}

/**
 * Create mode: tapping a word of the pool appends it to the picked words.
 */
fun randomListCallback(fragment: FragmentBackupMnemonicNew): (String) -> Unit = { word ->
    moveWord(word, fragment.viewBinding.mnemonicRamdomOrderedList, fragment.viewBinding.inputCodeView2)
}

private fun moveWord(word: String, from: RecyclerView, to: RecyclerView) {
    val fromAdapter = from.adapter as FragmentBackupMnemonicNew.MnemoricAdapter
    val toAdapter = to.adapter as FragmentBackupMnemonicNew.MnemoricAdapter
    if (fromAdapter.mnemonics.remove(word)) {
        toAdapter.mnemonics.add(word)
    }
    fromAdapter.notifyDataSetChanged()
    toAdapter.notifyDataSetChanged()
}

/**
 * Fills tips with the words of codeList that start with the word being typed (none after a
 * space), and redraws the suggestion row.
 */
class MnemonicTipsWatcher(
    private val tips: MutableList<String>,
    private val fragment: FragmentBackupMnemonicNew,
    private val codeList: List<String>
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        val word = if (text.endsWith(" ")) "" else text.trim().split(" ").last()
        tips.clear()
        if (word.isNotEmpty()) {
            tips.addAll(codeList.filter { it.startsWith(word) })
        }
        fragment.viewBinding.codeTipsView.adapter?.notifyDataSetChanged()
    }
}

/**
 * The suggestion row: a 9dp gap before every tip but the first.
 */
class TipsItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = Utils.dip2px(view.context, 9f)
        }
    }
}
