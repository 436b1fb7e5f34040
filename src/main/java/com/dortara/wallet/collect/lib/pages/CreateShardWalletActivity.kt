/*
 * Shows the create-shard-wallet step with screenshots blocked. It hides the base title bar in
 * favour of its own toolbar and puts FragmentBackupShard into the step container. It also empties
 * the shared fee address list each time it is created.
 */
package com.dortara.wallet.collect.lib.pages

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.dortara.android_base.databinding.ActivityCreateShardWalletBinding

class CreateShardWalletActivity : BaseActivity() {
    private val walletIntialBinding: ActivityCreateShardWalletBinding by lazy {
        ActivityCreateShardWalletBinding.inflate(layoutInflater)
    }

    private val fragmentBackupShard:FragmentBackupShard by lazy {
        FragmentBackupShard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        ) //禁止截图
        setContentView(walletIntialBinding.root)
        baseBinding.titleBar.visibility = View.GONE
        // This runs on every onCreate, including recreation, so any fee addresses gathered earlier
        // are dropped.
        walletApplication.addressService.feeAddressList.clear()
        setSupportActionBar(walletIntialBinding.childTitleBar)
        setStatusBarGradiant(this)
        setBack()
        // A single space keeps the toolbar's own title blank while titleView shows the text.
        setTitle(" ")
        walletIntialBinding.titleView.setText(com.dortara.android_base.R.string.create_shard_wallet)
        walletIntialBinding.backupShardBtn.setOnClickListener {
        }
        // Replace removes whatever fragment the container already holds before adding this one.
        supportFragmentManager.beginTransaction()
            .replace(walletIntialBinding.initStepContainer.id, fragmentBackupShard)
            .commit()
    }

}
