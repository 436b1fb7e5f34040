/*
 * Hosts the withdraw-address screen by setting the title and back button and passing the intent
 * extras as arguments to the first fragment the manager holds. Back presses go to that fragment,
 * cast to WithdrawAddressFragment, and the activity closes only when it returns true.
 */
package cn.dortara.android.activities

import android.os.Bundle
import cn.dortara.android.R
import cn.dortara.android.databinding.ActivityWithdrawAddressBinding
import com.dortara.wallet.collect.lib.pages.BaseActivity

class WithdrawAddressActivity : BaseActivity() {


    private val viewBinding: ActivityWithdrawAddressBinding by lazy {
        ActivityWithdrawAddressBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setBack()
        title = getString(R.string.title_activity_withdraw_address)
        val fragment = supportFragmentManager.fragments[0]
        fragment.arguments = intent.extras

    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.fragments[0]
        if ((fragment as WithdrawAddressFragment).onBackPressed()) {
            super.onBackPressed()
        }
    }

}
