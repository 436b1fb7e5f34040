/*
 * Drives one step of a wallet set-up flow, picked by the WALLET_CREATE_TYPE argument: it either
 * shows a newly generated recovery phrase and then has the user rebuild it, or collects a phrase
 * to restore a wallet. The binding must exist before onCreateView, which only returns it, and
 * initView then builds the chosen mode. In create mode there is a numbered word grid plus a
 * shuffled pick list; in restore mode typed words turn into chips. next moves from viewing to
 * verifying through a confirmation dialog, then joins and normalises the entered words and either
 * checks them or passes them to the restore screen. MnemoricAdapter backs every word grid, with
 * per-instance flags and a tap callback.
 */
package com.dortara.wallet.collect.lib.pages

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.cloudist.acplibrary.ACProgressFlower
import com.dortara.android_base.R
import com.dortara.android_base.databinding.DialogConfirmMnemonicCodeBinding
import com.dortara.android_base.databinding.FragmentBackupMnemonicNewBinding
import com.dortara.android_base.databinding.ItemMnemonicListBinding
import com.dortara.android_base.databinding.ItemMnemoricTipsBinding
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.widgets.BindingHolder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bitcoinj.crypto.MnemonicCode
import java.util.regex.Pattern

class FragmentBackupMnemonicNew : InitialFragment() {

    /**
     * Argument key and its two values; when the arguments or the key are missing, every reader in
     * this class falls back to WALLET_CREATE.
     */
    companion object {
        const val WALLET_CREATE_TYPE = "wallet_create_type"
        const val WALLET_CREATE = 0
        const val WALLET_RESTORE = 1
    }

    /**
     * Set outside onCreateView (see onAttach) and read by every method here; reading it before it
     * is set throws.
     */
    lateinit var viewBinding: FragmentBackupMnemonicNewBinding

    var snackbar: Snackbar? = null

    /**
     * Returns true only in create mode, after the wallet application accepts the entered phrase.
     * Every other path returns false, including the first call, which only opens the confirmation
     * dialog.
     */
    override fun next(): Boolean {
        val type = arguments?.getInt(WALLET_CREATE_TYPE, WALLET_CREATE) ?: WALLET_CREATE
        // A gone input layout means the user is still viewing the generated words, so this press
        // asks for confirmation before switching to verification.
        return if (viewBinding.inputMnemonicLayout.isGone) {
            activity?.let { act ->
                val viewBinding = DialogConfirmMnemonicCodeBinding.inflate(layoutInflater)
                val dialog = AlertDialog.Builder(act)
                    .setView(viewBinding.root)
                    .create()
                viewBinding.closeView.setOnClickListener {
                    dialog.dismiss()
                }
                viewBinding.confirmButton.setOnClickListener {
                    // Confirming swaps the numbered list for the chip grid and the shuffled pick
                    // list; WRAP_CONTENT lets the input layout grow with the chips.
                    this.viewBinding.mnemonicCodeList.visibility = View.GONE
                    this.viewBinding.inputMnemonicLayout.isVisible = true
                    this.viewBinding.inputMnemonicLayout.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    this.viewBinding.inputCodeView.isVisible = false
                    this.viewBinding.inputCodeView2.isVisible = true
                    this.viewBinding.mnemonicRamdomOrderedList.isVisible = true

                    // The !! throws if the host activity has no skipBtn view.
                    requireActivity().findViewById<View>(R.id.skipBtn)!!.visibility = View.VISIBLE
                    this.viewBinding.tipsView.text = getString(R.string.input_mnemoniccode_tips)
                    dialog.dismiss()
                }
                dialog.show()
            }
            false
        } else {
            val mnemonicCode = if(viewBinding.inputCodeView2.isVisible) {//随机状态
                // Chips are joined with single spaces, but restore-mode chips keep the space that
                // committed them, so the result is normalised below.
                val adapter = viewBinding.inputCodeView2.adapter as MnemoricAdapter
                adapter.mnemonics.joinToString(" ").trim()
            } else {//明文模式
                viewBinding.inputCodeView.text.toString().trim()
            }

            if (mnemonicCode.isBlank()) {
                Snackbar.make(
                    viewBinding.root,
                    R.string.input_mnemonic_code,
                    Snackbar.LENGTH_SHORT
                ).show()
                false
            } else {
                // Newlines and tabs become spaces, then every whitespace run collapses to one
                // space. Example: chips "abandon " and "ability " join to "abandon  ability ",
                // trim to "abandon  ability", and end as "abandon ability".
                val reguex = mnemonicCode.replace("\n", " ")
                    .replace("\t", " ")
                val p = Pattern.compile("\\s+")
                val m = p.matcher(reguex)
                val mnemonicCode: String = m.replaceAll(" ")
                // A null wallet application makes the create-mode check yield false rather than
                // throw.
                val walletApplication = (activity?.application as BaseApp?)?.getWalletApplication
                if (type == WALLET_CREATE) {
                    val isOk = walletApplication?.checkMnemonicCodeSync(mnemonicCode) ?: false
                    if (isOk) {
                        true
                    } else {
                        Snackbar.make(
                            viewBinding.root,
                            R.string.mnemonic_error,
                            Snackbar.LENGTH_SHORT
                        ).show()
                        false
                    }
                } else {
                    // Restore mode never returns true: it opens the restore screen with the
                    // phrase, then hides and empties this page's inputs.
                    RestoreWalletActivity.to(activity as BaseActivity, mnemonicCode)
                    viewBinding.mnemonicCodeList.isVisible = false
                    viewBinding.inputMnemonicLayout.isVisible = false
                    viewBinding.mnemonicRamdomOrderedList.visibility = View.GONE
                    viewBinding.inputCodeView.setText("")
                    false
                }
            }
        }
    }

    /**
     * Returns early when detached. Otherwise it shows the skip dialog and passes it, with this
     * fragment, to skipMnemonic on the main dispatcher.
     */
    override fun skip() {
        if (activity == null) return

        val dialog = DialogFragment(R.layout.dialog_skip_mn_code)
        dialog.show(childFragmentManager, "skip_mn")
        dialog.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
        )

        CoroutineScope(Dispatchers.Main).launch {
            skipMnemonic(dialog, this@FragmentBackupMnemonicNew)
        }
    }

    /**
     * Title resource for this step, chosen by the same type argument that next and initView read.
     */
    override fun stepName(): Int {
        return if ((arguments?.getInt(WALLET_CREATE_TYPE, WALLET_CREATE) ?: WALLET_CREATE) == WALLET_CREATE) {
            R.string.backup_mnemonic_code
        } else {
            R.string.recover_wallet
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onCreateView returns viewBinding.root without inflating, so viewBinding must be set
        // before then. The load runs at once when the host activity is already CREATED, and
        // otherwise at its ON_CREATE, without blocking the main thread.
        val activity = context as AppCompatActivity
        activity.lifecycleScope.launch {
            loadMnemonicOnAttach(activity, this@FragmentBackupMnemonicNew)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Nothing is inflated here: the binding prepared during attach is returned as is, so each
        // call yields the same root view.
        return viewBinding.root
    }

    /**
     * Sets up the page once the binding exists. Decorations go on every grid first, so both modes
     * share the same spacing.
     */
    fun initView() {
        viewBinding.mnemonicCodeList.addItemDecoration(ItemDecoration())
        viewBinding.inputCodeView2.addItemDecoration(ItemDecoration())
        viewBinding.mnemonicRamdomOrderedList.addItemDecoration(ItemDecoration())
        viewBinding.codeTipsView.addItemDecoration(TipsItemDecoration())

        // Create mode leaves all list work to setMnemonicCode; the rest of this method builds
        // restore mode.
        if ((arguments?.getInt(WALLET_CREATE_TYPE, WALLET_CREATE) ?: WALLET_CREATE) == WALLET_CREATE) {
            setMnemonicCode()
        } else {
            // Restore mode offers no skip, and it sets deviceSource on the local config to 0.
            activity?.findViewById<View>(R.id.skipBtn)?.visibility = View.GONE
            (activity?.application as BaseApp?)?.getWalletApplication?.localConfigService?.localConfig?.deviceSource =
                0
            viewBinding.inputCodeView.isVisible = false
            viewBinding.inputCodeView2.isVisible = true

            val inputCodeView2 = viewBinding.inputCodeView2
            // Four columns, to match ItemDecoration's every-fourth-item rule. The chip grid starts
            // empty, with numbering and a remove cross.
            inputCodeView2.layoutManager = GridLayoutManager(inputCodeView2.context, 4)
            inputCodeView2.adapter = MnemoricAdapter(
                mutableListOf(), true, true,
                initInputCodeCallback(inputCodeView2, this)
            )
            viewBinding.inputEditTextView.run {
                isEnabled = true
                visibility = View.VISIBLE
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence, start: Int,
                        count: Int, after: Int
                    ) {
                    }

                    // A word is committed when the text ends in a space. Typing "abandon " adds
                    // "abandon " as a chip: leading spaces are trimmed and the trailing one is
                    // kept. The field is then cleared, which fires this callback again with empty
                    // text, and the first check ignores that.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (!s.isNullOrEmpty() && s.trimStart().isNotEmpty()) {
                            if (s.last() == ' ') {
                                val adapter = viewBinding.inputCodeView2.adapter as MnemoricAdapter
                                adapter.mnemonics.add(this@run.text?.trimStart().toString())
                                this@run.text?.clear()
                                adapter.notifyDataSetChanged()
                                // After the twelfth chip the field is disabled, so no more words
                                // can be typed until icClear enables it again.
                                if (adapter.mnemonics.size == 12) {
                                    isEnabled = false
                                }
                            }
                        }
                    }

                    override fun afterTextChanged(editable: Editable?) {
                    }
                })
            }

            // Clearing all chips also re-enables the text field, which the twelve-word limit may
            // have disabled.
            viewBinding.icClear.setOnClickListener {
                val adapter = viewBinding.inputCodeView2.adapter as MnemoricAdapter
                adapter.mnemonics.clear()
                adapter.notifyDataSetChanged()
                viewBinding.inputEditTextView.isEnabled = true
            }

            viewBinding.mnemonicCodeList.isVisible = false
            viewBinding.inputMnemonicLayout.isVisible = true
            viewBinding.tipsView.isVisible = true
            viewBinding.tipsView.setText(R.string.mnemoniccode_tips_restore)
            viewBinding.mnemonicRamdomOrderedList.visibility = View.VISIBLE
        }
    }

    /**
     * Spacing for the four-column grids. Positions 0, 4 and 8 get no left gap, so the first column
     * stays flush, while positions 1, 2, 3 and 5 get 9dp on the left. Every item gets 9dp on top,
     * and a view seen without a layout manager counts as position 0.
     */
    inner class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if ((parent.layoutManager?.getPosition(view) ?: 0) % 4 != 0) {
                outRect.left = Utils.dip2px(requireContext(), 9f)
            }
            outRect.top = Utils.dip2px(requireContext(), 9f)
        }
    }

    /**
     * Create mode: shows a spinner, runs mnemonicCodeOnUi on the UI-component dispatcher, then
     * reads the phrase and fills three four-column grids. The work runs in the fragment's
     * lifecycleScope, so it is cancelled if the fragment is destroyed.
     */
    private fun setMnemonicCode() {
        val progress =
            ACProgressFlower.Builder(context)
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();

        progress.show()

        lifecycleScope.launch {
            val walletApplication = (activity?.application as BaseApp?)?.getWalletApplication
            withContext(CoroutineUtils.DISPATCHER_UI_COMPONENT) { mnemonicCodeOnUi(walletApplication) }

            progress.dismiss()
            // Skip appears only after the phrase step has finished; the !! throws if the activity
            // lacks skipBtn.
            requireActivity().findViewById<View>(R.id.skipBtn)!!.visibility = View.VISIBLE

            // A null phrase or a null wallet application leaves all three grids without adapters.
            val mnemonicCode = walletApplication?.getMnemonicCode()
            viewBinding.mnemonicCodeList.layoutManager = GridLayoutManager(context, 4)
            viewBinding.mnemonicRamdomOrderedList.layoutManager = GridLayoutManager(context, 4)
            viewBinding.inputCodeView2.layoutManager = GridLayoutManager(context, 4)
            viewBinding.mnemonicRamdomOrderedList.requestFocus()

            mnemonicCode?.let {
                // The numbered grid keeps the phrase in its original order, as the reference the
                // user copies down.
                viewBinding.mnemonicCodeList.adapter =
                    MnemoricAdapter(it.split(" ").toMutableList(), true)

                //可选的助记词列表
                val randomList = it.split(" ").toMutableList().run {
                    shuffle()
                    this
                }

                // The chip grid starts empty; its remove cross and the shuffled list's taps go to
                // callbacks built from this fragment.
                viewBinding.inputCodeView2.adapter = MnemoricAdapter(
                    mutableListOf(), true, true,
                    inputCodeCallback(this@FragmentBackupMnemonicNew)
                )

                // toMutableList copies, so the adapter's list and randomList are separate. icClear
                // depends on this: it clears the adapter list and then refills it from randomList.
                viewBinding.mnemonicRamdomOrderedList.adapter = MnemoricAdapter(
                    randomList.toMutableList(), clickCallback =
                    randomListCallback(this@FragmentBackupMnemonicNew)
                )

                viewBinding.icClear.setOnClickListener {
                    val adapterRandom = viewBinding.mnemonicRamdomOrderedList.adapter as MnemoricAdapter
                    val adapterInput = viewBinding.inputCodeView2.adapter as MnemoricAdapter
                    adapterRandom.mnemonics.run {
                        // Each reset reshuffles to a new order, and clearing before addAll avoids
                        // duplicate words. The chips and the plain text field are also emptied, so
                        // the attempt starts over.
                        randomList.shuffle()
                        clear()
                        addAll(randomList)
                    }
                    viewBinding.inputCodeView.setText("")
                    adapterInput.mnemonics.clear()
                    adapterRandom.notifyDataSetChanged()
                    adapterInput.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Adds word suggestions to the plain-text field. The same mnemoricCodeTipsList instance is
     * given to MnemonicTipsWatcher and read by the horizontal strip's adapter, so the strip shows
     * whatever that list holds when it binds. Candidates come from bitcoinj's BIP39 word list.
     */
    fun setMnemonicCodeTips() {
        val codeList = MnemonicCode.INSTANCE.wordList
        val mnemoricCodeTipsList = mutableListOf<String>()

        viewBinding.inputCodeView.run {
            addTextChangedListener(
                MnemonicTipsWatcher(
                    mnemoricCodeTipsList, this@FragmentBackupMnemonicNew,
                    codeList
                )
            )
        }

        viewBinding.codeTipsView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        viewBinding.codeTipsView.adapter =
            object : RecyclerView.Adapter<BindingHolder<ItemMnemoricTipsBinding>>() {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): BindingHolder<ItemMnemoricTipsBinding> {
                    return BindingHolder(
                        ItemMnemoricTipsBinding.inflate(layoutInflater, null, false)
                    )
                }

                override fun onBindViewHolder(
                    holder: BindingHolder<ItemMnemoricTipsBinding>,
                    position: Int
                ) {
                    holder.viewBinding.root.text = mnemoricCodeTipsList[position]

                    // Tapping a suggestion replaces the last typed word and puts a space after
                    // each word. For example, "abandon abi" with "ability" becomes "abandon
                    // ability ", and the cursor then moves to the end.
                    holder.viewBinding.root.setOnClickListener {
                        val list = viewBinding.inputCodeView.text?.toString()?.trim()?.split(" ")
                        list?.let {
                            StringBuilder().run {
                                it.forEachIndexed { index, s ->
                                    if (index == it.size - 1) {
                                        append(mnemoricCodeTipsList[position])
                                    } else {
                                        append(s)
                                    }
                                    append(" ")
                                }
                                viewBinding.inputCodeView.setText(this)
                                viewBinding.inputCodeView.setSelection(this.length)
                            }
                        }
                    }
                }

                override fun getItemCount() = mnemoricCodeTipsList.size
            }
    }

    /**
     * A word-grid adapter that reads mnemonics live, so callers change that list and then call
     * notifyDataSetChanged. showIndex adds a number, a highlighted background and white text, and
     * showCross adds a remove icon. Both the icon and a tap on the word pass that word to
     * clickCallback, if there is one.
     */
    inner class MnemoricAdapter(
        val mnemonics: MutableList<String>, private val showIndex: Boolean = false,
        private val showCross: Boolean = false, private val clickCallback: ((String) -> Unit)? = null,
    ) :
        RecyclerView.Adapter<BindingHolder<ItemMnemonicListBinding>>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingHolder<ItemMnemonicListBinding> {
            // Needs the fragment to be attached, since activity!! throws otherwise.
            return BindingHolder(ItemMnemonicListBinding.inflate(activity!!.layoutInflater))
        }

        override fun onBindViewHolder(holder: BindingHolder<ItemMnemonicListBinding>, position: Int) {
            holder.viewBinding.codeView.text = mnemonics[position]

            if (showIndex) {
                // Numbers are 1-based, so position 0 shows 1.
                holder.viewBinding.codeIndex.text = (position + 1).toString()
                holder.viewBinding.codeIndex.visibility = View.VISIBLE
                holder.viewBinding.root.background = ResourcesCompat.getDrawable(
                    resources,
                    com.dortara.android_base.R.drawable.bg_secondary_with_cornered, null
                )
                holder.viewBinding.codeView.setTextColor(resources.getColor(R.color.white, null))
            }

            // The flags are fixed for each adapter, so every holder in one grid gets the same
            // setup.
            if (this.showCross) {
                holder.viewBinding.codeClear.visibility = View.VISIBLE
                holder.viewBinding.codeClear.setOnClickListener {
                    clickCallback?.invoke(mnemonics[position])
                }
            }

            holder.viewBinding.codeView.setOnClickListener {
                clickCallback?.invoke(mnemonics[position])
            }
        }

        override fun getItemCount() = mnemonics.size
    }
}
