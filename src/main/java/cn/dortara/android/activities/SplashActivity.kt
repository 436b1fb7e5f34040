/*
 * Extends the library splash screen. After the base setup runs, it stores true under key "199" in
 * group "update" of the app's key-value store, but only when no value or an empty value is stored
 * there.
 */
package cn.dortara.android.activities

import android.os.Bundle

import com.dortara.approval.core.WalletApplication

class SplashActivity : com.dortara.wallet.collect.lib.pages.SplashActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val updateCfg = WalletApplication.INSTANCE.keyValueDataService.getValueByGroupKey("update","199")
        if(updateCfg.isNullOrEmpty()){
            WalletApplication.INSTANCE.keyValueDataService.save("update","199",true)
        }
    }

}
