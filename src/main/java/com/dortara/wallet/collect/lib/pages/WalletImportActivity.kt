/*
 * Runs a wallet import as a three-step wizard inside one container. init fills fragmentList with
 * the import, decode-file and decode-result steps and shows the first. The confirm button calls
 * next, which lets the current step validate before moving forward, and a back press moves one
 * step back unless the step handles it. setCurrentFragment is the one place that swaps the
 * fragment and refreshes the header, so currentFragment and fragmentList together hold the
 * wizard's state.
 */
package com.dortara.wallet.collect.lib.pages

import android.os.Bundle
import android.view.View
import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityWalletIntialBinding
import java.util.LinkedList

class WalletImportActivity : BaseActivity() {

    private val walletIntialBinding by lazy {
        ActivityWalletIntialBinding.inflate(layoutInflater)
    }
    private val fragmentImportWallet by lazy {
        FragmentImportWallet()
    }
    /**
     * Left public, unlike the first step, so code outside this class can reach the decode steps.
     */
    val fragmentDecodeWalletFile by lazy {
        FragmentDecodeWalletFile()
    }
    val fragmentDecodeWalletResult by lazy {
        FragmentDecodeWalletResult()
    }

    private var currentFragment: InitialFragment? = null
    private val fragmentList by lazy {
        LinkedList<InitialFragment>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(walletIntialBinding.root)
        baseBinding.titleBar.visibility = View.GONE

        // Clears fee addresses and resets the device source and key store before any import step
        // runs; the two config writes are skipped when localConfig is null.
        walletApplication.addressService.feeAddressList.clear()
        walletApplication.localConfigService.localConfig?.deviceSource = 1
        walletApplication.localConfigService.localConfig?.keyStore = ""
        setSupportActionBar(walletIntialBinding.childTitleBar)
        setStatusBarGradiant(this)
        setBack()
        title = " "
        walletIntialBinding.titleView.setText(getString(R.string.import_wallet))
        walletIntialBinding.confirmBtn.setOnClickListener { next() }

        init()
    }

    fun next() {
        val curIndex = fragmentList.indexOf(currentFragment)
        if (currentFragment != null && curIndex >= 0) {
            // The step's next() decides whether it may advance; on the last step a true result
            // changes nothing here.
            if (currentFragment!!.next()) {
                if (curIndex != fragmentList.size - 1) {
                    setCurrentFragment(curIndex + 1)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (currentFragment != null) {
            // Re-applies the current step so the container and header are rebuilt when the
            // activity resumes.
            setCurrentFragment(fragmentList.indexOf(currentFragment))
        }

    }


    private fun setCurrentFragment(indexOf: Int) {

        currentFragment = fragmentList[indexOf]
        try {
            supportFragmentManager.beginTransaction()
                .replace(walletIntialBinding.initStepContainer.id, currentFragment ?: return)
                .commit()
        } catch (e: Exception) {
        }
        val stepIndex = (indexOf + 1)
        // Integer percentage of steps reached, e.g. index 1 of 3 gives stepIndex 2 and 200 / 3 =
        // 66.
        val progress = stepIndex * 100 / fragmentList.size
        if (currentFragment?.showNext() == false) {
            walletIntialBinding.confirmBtn.visibility = View.GONE
        } else {
            walletIntialBinding.confirmBtn.visibility = View.VISIBLE
        }
        walletIntialBinding.progressBar.progress = progress
        walletIntialBinding.stepCountView.text = "${stepIndex}/${fragmentList.size}"
        // A null button text returns here, so the step name keeps its previous value.
        walletIntialBinding.confirmBtn.setText(currentFragment?.btnText() ?: return)
        walletIntialBinding.stepNameView.setText(currentFragment?.stepName() ?: return)
    }

    private fun init() {
        fragmentList.add(fragmentImportWallet)
        fragmentList.add(fragmentDecodeWalletFile)
        fragmentList.add(fragmentDecodeWalletResult)
        setCurrentFragment(0)
    }

    override fun needCheckLock(): Boolean {
        val curIndex = fragmentList.indexOf(currentFragment)
        if (curIndex > 0) {
            return true
        }
        return false
    }

    override fun onBackPressed() {
        val indexOf = fragmentList.indexOf(currentFragment)
        if (indexOf <= 0) {
            super.onBackPressed()
        } else {
            // false means the step did not handle the press, so the wizard goes back one step;
            // true keeps the current step.
            if (currentFragment?.onBackPressed() == false) {
                setCurrentFragment(indexOf - 1)
            }
        }
    }

}
