/*
 * Binds one currency row of the grouped address list, showing the main address's label, icon and
 * cached balance, and opening the withdraw screen on tap. When a row is bound more than 30 seconds
 * after its last refresh, updateMainCurrency totals the balances in a coroutine, stores the total
 * in the shared AddressProxy and redraws that row.
 */
package cn.dortara.android.adapter

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.dortara.android.R
import cn.dortara.android.activities.WithdrawAddressActivity
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortara.approval.core.WalletApplication
import com.dortara.common.linfo
import com.dortara.common.lprint
import com.dortara.common.toJson
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.common.NumberFormatUtil
import com.dortara.wallet.collect.lib.common.Utils
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CurrencyProvider(private val viewType: Int) : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.item_currency_info

    /**
     * The node is cast to AddressProxy, so only such nodes may be routed here; the balance shown
     * is the cached one, and a refresh started below appears only on a later bind.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        //currencyText
        val addressProxy: AddressProxy = item as AddressProxy
        val currencyView = helper.getView<TextView>(R.id.currencyView)
        currencyView.text = "${addressProxy.mainAddress.currency}-${addressProxy.mainAddress.currencyName}"
        Utils.setCurrencyIcon(
            addressProxy.mainAddress.flag ?: "",
            currencyView,
            context,
            28f,
            8f
        )

        helper.itemView.setOnClickListener {
            val intent = Intent(context, WithdrawAddressActivity::class.java)
            intent.putExtra("address", addressProxy.mainAddress.toJson())
            context.startActivity(intent)
        }
        // Example: last refresh at 0 ms and a bind at 31,000 ms gives 31,000 > 30,000, so a
        // refresh starts; a bind at exactly 30,000 ms does not.
        if (System.currentTimeMillis() - addressProxy.lastBalanceUpdateTime > 30 * 1000) {
            updateMainCurrency(item, addressProxy)
            // Stamped right after launching, before the sum arrives, so the rebind caused by
            // notifyItemChanged skips refreshing and the row does not loop.
            addressProxy.lastBalanceUpdateTime = System.currentTimeMillis()
        }
        val balance = helper.getView<TextView>(R.id.balanceView)
        balance.text = NumberFormatUtil.formatDecimal(addressProxy.mainAddress.balance)
    }

    private fun updateMainCurrency(item: BaseNode, addressProxy: AddressProxy) {
        val mainCurrency = GoCoinHelper.mapMainCurrency(addressProxy.mainAddress.currency)
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            var addressesByPage =
                WalletApplication.INSTANCE.getAddressesByPage(mainCurrency, 100, 0).distinctBy { it.address }
            lprint("addressesByPage+${addressesByPage.toJson()}")

            var sum: BigDecimal = BigDecimal.valueOf(0L)
            for (type in addressesByPage) {
                val balance =
                    CurrencyUtils.getBalance(
                        addressProxy.mainAddress.currency,
                        addressProxy.mainAddress.flag!!,
                        type.address,
                        WalletApplication.INSTANCE.deviceId!!
                    )
                // A null or unparseable balance counts as zero, so one failed lookup lowers the
                // total instead of stopping the sum.
                val balanceValue = balance?.toBigDecimalOrNull() ?: BigDecimal.ZERO
                linfo(
                    "getTokenBalance-sum:",
                    "${type.address}-flag ${addressProxy.mainAddress.flag!!} ,余额:${balanceValue.toPlainString()}"
                )
                sum = sum.add(balanceValue)
            }
            addressProxy.mainAddress.balance = sum
            linfo("getTokenBalance:", "${(addressesByPage.toJson())},${addressProxy.mainAddress.balance}")
            (getAdapter()?.context as? Activity)?.runOnUiThread {
                getAdapter()?.apply {
                    val position: Int = getItemPosition(item)
                    getAdapter()?.notifyItemChanged(position)
                }
            }
        }
    }
}
