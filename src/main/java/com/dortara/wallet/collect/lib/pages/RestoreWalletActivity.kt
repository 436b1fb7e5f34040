/*
 * Runs a wallet restore from a mnemonic passed in the launch intent and shows one list row per
 * restore step. onCreate hands the mnemonic to the application's restore routine, and each step
 * update from its callback is copied into the adapter's own step list before that row is redrawn.
 * When the last step reports COMPLETE, the lock is released and the home screen opens. An ERROR
 * status shows a snackbar that stays up until confirmed, and confirming resets the wallet while
 * carrying over the password and googleKey.
 */
package com.dortara.wallet.collect.lib.pages

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityRestoreWalletBinding
import com.dortara.android_base.databinding.ItemWalletRecveryProgressBinding
import com.dortara.common.db.LocalConfig
import com.dortara.common.services.WalletRestoreStep
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.widgets.BindingHolder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RestoreWalletActivity : BaseActivity() {

    private val restoreWalletBinding: ActivityRestoreWalletBinding by lazy {
        ActivityRestoreWalletBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(restoreWalletBinding.root)

        title = getString(R.string.wallet_recovery)
        // Null when the activity is started without the extra; it is passed on unchanged.
        val mnemonicCode = intent.getStringExtra(MNEMONIC_CODE_KEY)
        restoreWalletBinding.listView.layoutManager = LinearLayoutManager(this)
        // The adapter copies the service's step list when it is built, so it must exist before the
        // restore starts sending callbacks that read adapter.restoreSteps.
        val adapter = StepAdapter()
        restoreWalletBinding.listView.adapter = adapter
        walletApplication.startRestoreWallet(mnemonicCode) {
            // Row updates are posted to a UI-dispatcher coroutine, but the completion check below
            // runs at once on the callback's thread, so it can run before that row has been
            // redrawn.
            CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
                onNewStepNotified(it, adapter.restoreSteps)
            }
            // Completion means the reported step equals the last listed step and has COMPLETE
            // status; last() throws if the copied step list is empty.
            if (adapter.restoreSteps.last() == it && it.status == WalletRestoreStep.COMPLETE) {
                LockUtils.unlock()
                // Navigation is posted to the main thread because this callback may run elsewhere.
                runOnUiThread {
                    startActivity(
                        Intent(
                            this,
                            (application as BaseApp).homeClass
                        ).apply {
                            putExtra("showRestoreDialog", true)
                        }
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Shows the recovery error prompt when the status is ERROR, then copies msg and status into
     * the first list entry with the same name and redraws that row.
     */
    fun onNewStepNotified(walletRestoreStep: WalletRestoreStep, data: MutableList<WalletRestoreStep>) {

        if (walletRestoreStep.status == WalletRestoreStep.ERROR) {
            Snackbar.make(
                restoreWalletBinding.root,
                getString(R.string.tips_alert_error_recovery),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(R.string.confirmed) {
                // Read before resetWallet so both values can be written back afterwards.
                val std = walletApplication.localConfigService.userPassword
                val gkey = walletApplication.localConfigService.googleKey
                walletApplication.resetWallet()

                // Replaces the whole config with a new one that keeps only googleKey and has an
                // empty salt; a new private key is then generated before the password is stored
                // again.
                walletApplication.localConfigService.localConfig = LocalConfig().also {
                    it.googleKey = gkey
                    it.salt = ""
                }
                walletApplication.localConfigService.generatePrivateKey()
                walletApplication.localConfigService.userPassword = std
                finish()
            }.show()
        }

        // Entries are matched by name, and the loop stops at the first match, so only one row
        // changes per update.
        for (mData in data) {
            if (mData.name == walletRestoreStep.name) {
                mData.msg = walletRestoreStep.msg
                mData.status = walletRestoreStep.status

                runOnUiThread {
                    var index = data.indexOf(walletRestoreStep)
                    restoreWalletBinding.listView.adapter?.notifyItemChanged(index)
                }
                break
            }
        }
    }

    inner class StepAdapter : RecyclerView.Adapter<BindingHolder<ItemWalletRecveryProgressBinding>>() {
        /**
         * Holds the adapter's own copy of the steps, which stays empty if there is no restore
         * service or it has no steps.
         */
        val restoreSteps = mutableListOf<WalletRestoreStep>()

        init {
            walletApplication.walletRestoreService?.restoreSteps?.also {
                restoreSteps.addAll(it)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingHolder<ItemWalletRecveryProgressBinding> {
            return BindingHolder(
                ItemWalletRecveryProgressBinding.inflate(layoutInflater)
            )
        }

        override fun onBindViewHolder(
            holder: BindingHolder<ItemWalletRecveryProgressBinding>,
            position: Int
        ) {
            // Holders are reused, so the view animation and any ObjectAnimator kept in the tag are
            // cancelled and rotation is reset before binding, which stops a WORKING spinner from
            // carrying over to another row.
            holder.viewBinding.statusView.animation?.cancel()
            val step = restoreSteps[position]
            // The label comes from the string array by position, so the array order must match the
            // step order.
            holder.viewBinding.stepNameView.text =
                resources.getStringArray(R.array.recovery_step)[position]
            (holder.viewBinding.statusView.tag as ObjectAnimator?)?.cancel()
            holder.viewBinding.statusView.rotation = 0f
            holder.viewBinding.statusView.animation?.cancel()

            when (step.status) {
                WalletRestoreStep.NOT_START -> {
                    holder.viewBinding.statusView.setImageResource(R.drawable.ic_waiting)
                }
                WalletRestoreStep.ERROR -> {
                    holder.viewBinding.statusView.setImageResource(R.drawable.ic_error)
                    holder.viewBinding.logView.text = step.msg
                    holder.viewBinding.stepNameView.setTextColor(
                        resources.getColor(com.google.android.material.R.color.error_color_material_light)
                    )
                }
                WalletRestoreStep.WORKING -> {
                    holder.viewBinding.stepNameView.setTextColor(
                        resources.getColor(com.google.android.material.R.color.material_blue_grey_800)
                    )
                    val ra = AnimationUtils.loadAnimation(
                        this@RestoreWalletActivity,
                        R.anim.anim_restoring
                    )
                    holder.viewBinding.statusView.startAnimation(ra)
                }
                WalletRestoreStep.COMPLETE -> {
                    // The drawable is non-null-asserted and tinted with the same color as the step
                    // name.
                    val drawable = getDrawable(R.drawable.ic_passed)
                    DrawableCompat.setTint(
                        drawable!!,
                        resources.getColor(com.google.android.material.R.color.abc_search_url_text_normal)
                    )
                    holder.viewBinding.statusView.setImageDrawable(drawable)
                    holder.viewBinding.logView.text = ""
                    holder.viewBinding.stepNameView.setTextColor(
                        resources.getColor(com.google.android.material.R.color.abc_search_url_text_normal)
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return restoreSteps.size
        }
    }

    /**
     * The lock check is off here because the lock is only released at the end of the restore in
     * onCreate.
     */
    override fun needCheckLock(): Boolean {
        return false
    }

    // Back navigation is disabled while the restore runs.
    override fun onBackPressed() {
    }

    companion object {
        const val MNEMONIC_CODE_KEY = "mnemonicCode"
        /**
         * Starts this screen with the mnemonic stored under MNEMONIC_CODE_KEY, the key onCreate
         * reads.
         */
        fun to(activity: BaseActivity, mnemonicCode: String) {
            activity.startActivity(Intent(
                activity,
                RestoreWalletActivity::class.java
            ).apply {
                putExtra(MNEMONIC_CODE_KEY, mnemonicCode)
            }
            )
        }
    }
}
