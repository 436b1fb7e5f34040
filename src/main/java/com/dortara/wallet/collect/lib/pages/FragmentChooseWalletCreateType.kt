/*
 * Shows the wallet-setup choice step inside WalletIntialActivity and sends the checked radio
 * button to that activity's flows. The view binding and both activity-result launchers are built
 * once the host activity reaches CREATED, and next(), onCreateView and the shard dialog read them
 * afterwards. Import and shard creation run as separate activities, and an OK result from either
 * moves the host to its register step. New and restore hand control straight to the host activity.
 */
package com.dortara.wallet.collect.lib.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import androidx.lifecycle.withCreated
import com.dortara.android_base.R
import com.dortara.android_base.databinding.FragmentChooseWalletCreateTypeBinding
import com.dortara.common.linfo
import com.dortara.wallet.collect.lib.BaseApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FragmentChooseWalletCreateType : InitialFragment() {
    /**
     * Public and lateinit, so reading it before the attach coroutine has inflated it throws
     * UninitializedPropertyAccessException. onCreateView depends on that coroutine having run
     * first.
     */
    lateinit var viewBinding: FragmentChooseWalletCreateTypeBinding

    private lateinit var importWalletLauncher: ActivityResultLauncher<Intent>
    private lateinit var createShardWalletLauncher: ActivityResultLauncher<Intent>

    override fun stepName(): Int {
        return R.string.choose_method
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated in onAttach; only its root is handed out here
        return viewBinding.root
    }

    /**
     * Returns true only when the host activity took over the flow at once. The import and shard
     * branches start UI that finishes later, and they return false so the caller does not advance
     * by itself. With no button checked the id is -1, no branch matches, and the result is false.
     */
    override fun next(): Boolean {
        when (viewBinding.walletInitModeGroup.checkedRadioButtonId) {
            R.id.radioNewWallet -> {
                (activity as WalletIntialActivity).nextCreateNewWallet()
                return true
            }
            R.id.radioRestoreWallet -> {
                (activity as WalletIntialActivity).nextRestoreWallet()
                return true
            }
            R.id.radioImportWallet -> {
                val baseApplication = activity?.application as BaseApp?
                val walletApplication = baseApplication?.getWalletApplication
                // Sets deviceSource to 1 before the import activity starts. If the application,
                // wallet application, service or config is null, the safe-call chain skips the
                // write without any error.
                walletApplication?.localConfigService?.localConfig?.deviceSource = 1
                importWalletLauncher.launch(Intent(activity, WalletImportActivity::class.java))
                return false
            }
            // This branch has no return of its own, so it falls through to the final return false.
            R.id.radioNewShardWallet ->{
                toCreateShardWallet()
            }
        }

        return false
    }

    /**
     * Launchers must be registered before this fragment goes past CREATED, so the binding and both
     * launchers are set up from attach: at once when the host activity is already CREATED, else at
     * its ON_CREATE, without blocking the main thread.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context  as AppCompatActivity
        activity.lifecycleScope.launch {
            activity.lifecycle.withCreated {
                viewBinding = FragmentChooseWalletCreateTypeBinding.inflate(activity.layoutInflater)
                initView()
            }
        }
    }

    private fun initView() {
        val baseApplication = activity?.application as BaseApp?
        val walletApplication = baseApplication?.getWalletApplication

        // walletApplication is captured when initView runs. On RESULT_OK the callback saves the
        // imported wallet first and only then switches the host to its register step. Any other
        // result code leaves the step unchanged.
        importWalletLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    walletApplication?.saveImportedWallet()
                    (activity as WalletIntialActivity).toRegisterStep()
                }
            }
        createShardWalletLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Logs every result code, including cancellations, before checking for RESULT_OK.
                linfo("toRegisterWallet-createShardWalletLauncher","${it.resultCode}")
                if (it.resultCode == Activity.RESULT_OK) {
                    (activity as WalletIntialActivity).toRegisterStep()
                }
            }
        // Hides the host activity's skip button. If the activity is null or has no such view,
        // nothing happens.
        activity?.findViewById<View>(R.id.skipBtn)?.visibility=View.GONE
    }
    /**
     * The confirm button launches CreateShardWalletActivity through createShardWalletLauncher,
     * then dismisses the dialog. The close view only dismisses it.
     */
    private fun toCreateShardWallet() {
        // If the fragment is detached, the method returns without showing anything.
        val activity =activity ?: return
        val dialogFragment = androidx.fragment.app.DialogFragment(R.layout.dialog_alert_create_shard_wallet)
        dialogFragment.show(childFragmentManager, "skip_mn")
        dialogFragment.setStyle(
            androidx.fragment.app.DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
        )
        CoroutineScope(Dispatchers.Main).launch {
            // show() only commits a transaction, so the dialog's views do not exist yet. Waiting
            // until its view lifecycle reaches CREATED lets findViewById find the buttons.
            dialogFragment.viewLifecycleOwner.lifecycle.whenCreated {
                dialogFragment.dialog?.findViewById<View>(R.id.confirm_button)?.setOnClickListener {
                    createShardWalletLauncher.launch(
                        Intent(requireActivity(), CreateShardWalletActivity::class.java)
                    )
                    dialogFragment.dismiss()
                }
                dialogFragment.dialog?.findViewById<View>(R.id.closeView)?.setOnClickListener {
                    dialogFragment.dismiss()
                }
            }
        }
    }
}
