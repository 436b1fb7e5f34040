/*
 * Walks a new user through wallet setup as fragments in one container, or leaves at once for a
 * password check if the user is already registered. init chooses the path: existing wallet data
 * opens on the final register step; otherwise it installs a UserConfigService wired to the
 * password and code steps, then starts at the first step. The confirm button asks the current step
 * to validate, and next either advances or, on the last step, unlocks, opens the home activity in
 * a fresh task, starts the keep-alive worker and finishes. Back presses go back one step, with a
 * press-twice exit on the first and last steps.
 */
package com.dortara.wallet.collect.lib.pages

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.dortara.android_base.R
import com.dortara.android_base.databinding.ActivityWalletIntialBinding
import com.dortara.common.AbsWalletApplication
import com.dortara.common.services.UserConfigService
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.LockUtils
import com.dortara.wallet.collect.lib.services.KeepAliveWorker
import java.util.LinkedList

class WalletIntialActivity : BaseActivity() {
    private val setpwdFragment by lazy {
        FragmentSetPassword()
    }
    private val checkGoogleCodeFragment by lazy {
        FragmentCheckGoogleCode()
    }
    private val registerFragment by lazy {
        FragmentRegister()
    }
    private val chooseCreateTypeFragment by lazy {
        FragmentChooseWalletCreateType()
    }
    private val newBackupMnemonicFragment by lazy {
        FragmentBackupMnemonicNew()
    }

    private var currentFragment: InitialFragment? = null
    private val fragmentList by lazy {
        LinkedList<InitialFragment>()
    }

    var isExit: Boolean = false
    private val walletIntialBinding by lazy {
        ActivityWalletIntialBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview while
        // password and mnemonic steps are shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(walletIntialBinding.root)
        baseBinding.titleBar.visibility = View.GONE
        setSupportActionBar(walletIntialBinding.childTitleBar)
        setStatusBarGradiant(this)
        title = " "
        walletIntialBinding.titleView.setText(getString(R.string.initial))

        walletIntialBinding.confirmBtn.setOnClickListener {
            val curIndex = fragmentList.indexOf(currentFragment)
            if (currentFragment != null && curIndex >= 0) {
                if (currentFragment!!.next()) {
                    next(curIndex)
                }
            }
        }
        walletIntialBinding.skipBtn.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        walletIntialBinding.skipBtn.setOnClickListener {
            // The button only forwards to the step; the wizard moves on when the activity's skip()
            // is called.
            currentFragment?.skip()
        }
        // From Android 13 on, posting notifications needs a runtime permission, so it is requested
        // when notifications are off; older versions are left as they are.
        if (!getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                requestPermissions(permissions, 100)
            }
        }
        init()
    }

    fun skip() {
        // Advances as a confirmed step would, but without asking the step's next().
        next(fragmentList.indexOf(currentFragment))
    }

    private fun next(curIndex: Int) {

        if (curIndex == fragmentList.size - 1) {
            // Last step reached: the lock is released before the home activity opens.
            LockUtils.unlock()
            (this.application as BaseApp).homeClass?.let {
                startActivity(Intent(this, it).apply {
                    // Clearing the task removes this wizard from the back stack once home opens.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            }
            val pwd = walletApplication.localConfigService.userPassword
            KeepAliveWorker.startWorker(
                this,
                pwd!!
            )
            finish()
        } else {
            setCurrentFragment(curIndex + 1)
        }
    }

    private fun setCurrentFragment(indexOf: Int) {

        currentFragment = fragmentList[indexOf]
        supportFragmentManager.beginTransaction()
            .replace(walletIntialBinding.initStepContainer.id, currentFragment ?: return)
            .commit()
        val stepIndex = (indexOf + 1)
        // E.g. with five steps, index 2 gives stepIndex 3 and progress 300 / 5 = 60.
        val progress = stepIndex * 100 / fragmentList.size
        walletIntialBinding.progressBar.progress = progress
        walletIntialBinding.stepCountView.text = "${stepIndex}/${fragmentList.size}"
        walletIntialBinding.confirmBtn.setText(currentFragment?.btnText() ?: return)
        walletIntialBinding.stepNameView.setText(currentFragment?.stepName() ?: return)
    }

    private fun init() {
        val app = application as BaseApp
        val getWalletApplication = app.getWalletApplication
        val registered = getWalletApplication.isRegistered
        val hasWalletData = getWalletApplication.hasData()
        if (registered) {
            // A registered user goes to the password check with the home class as its target, and
            // this activity closes.
            PasswordCheckActivity.Companion.checkPwd(
                this,
                app.homeClass
            )
            finish()
            return
        }

        if (hasWalletData) {
            // With wallet data present the earlier steps are treated as done, so the wizard opens
            // on the last step, the register step.
            setFragmentQueue()
            setCurrentFragment(fragmentList.size - 1)
        } else {
            // The wallet library reads the password live from the password step's field, and the
            // authenticator code string it produces is handed to the code-check step.
            getWalletApplication.userConfigService = object : UserConfigService {
                override
                val userPassword: String
                    get() = setpwdFragment.passwordBinding.pwdEditView.getText().toString()

                override
                fun showGoogleAuthenticatorArCode(
                    codeStr: String,
                    generateSecretKey: String
                ) {
                    checkGoogleCodeFragment.codeStr = codeStr
                }

                override val mnemonicCode: String
                    get() = ""

                // Password errors get no handling here.
                override fun userPwdError() {
                }
            }
            setFragmentQueue()
            setCurrentFragment(0)
        }
    }

    private fun setFragmentQueue() {
        fragmentList.add(setpwdFragment)
        fragmentList.add(checkGoogleCodeFragment)
        // Only collecting wallets get the choose-create-type step, so the list has five steps for
        // them and four otherwise; the order of adds is the order shown.
        if (walletApplication.walletType == AbsWalletApplication.WalletType.COLLECTING) {
            fragmentList.add(chooseCreateTypeFragment)
        }
        fragmentList.add(newBackupMnemonicFragment)
        fragmentList.add(registerFragment)
    }

    override fun needCheckLock(): Boolean {
        val curIndex = fragmentList.indexOf(currentFragment)
        if (curIndex > 0) {
            return true
        }
        return false
    }

    override fun onBackPressed() {
        // The step sees the back press first; true means it consumed it.
        if (currentFragment?.onBackPressed() == true) {
            return
        }
        val indexOf = fragmentList.indexOf(currentFragment)
        if (indexOf <= 0 || indexOf == fragmentList.size - 1) {
            // On the first and last steps the first press only sets isExit and shows a toast; a
            // later press exits.
            if (isExit) {
                onBackPressedDispatcher.onBackPressed()
            } else {
                isExit = true
                showToast(getString(R.string.one_more_to_exit))
                return
            }
        } else {
            setCurrentFragment(indexOf - 1)
        }
    }

    fun nextCreateNewWallet() {
        // Tells the backup step through its arguments which flow to run: 0 here, 1 in
        // nextRestoreWallet.
        newBackupMnemonicFragment.arguments = Bundle().apply {
            putInt("wallet_create_type", 0)
        }
    }

    fun nextRestoreWallet() {
        newBackupMnemonicFragment.arguments = Bundle().apply {
            putInt("wallet_create_type", 1)
        }
    }

    fun toRegisterStep() {
        // Jumps straight to the register step by its position, which depends on whether the
        // choose-type step is in the list.
        setCurrentFragment(fragmentList.indexOf(registerFragment))
    }
}
