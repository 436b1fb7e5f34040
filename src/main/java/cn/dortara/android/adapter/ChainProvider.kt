/*
 * Binds a chain row in a node-tree list, showing currency, icon and summed balance, and flips the
 * token arrow when the row expands. On bind, if the last refresh is over 30 seconds old, a
 * coroutine loads addresses for the mapped main currency, drops repeats, sums their balances into
 * the proxy and asks the adapter to redraw the row. That redraw binds again and shows the new
 * total without refetching, because the timestamp was already set. Payload 110 ties the expand
 * click to the partial rebind.
 */
package cn.dortara.android.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import cn.dortara.android.R
import cn.dortara.android.activities.WithdrawAddressActivity
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortara.approval.core.WalletApplication
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.toJson
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.common.NumberFormatUtil
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.common.roundToSignificantFigures
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChainProvider(private val viewType: Int) : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.item_chain_info

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val proxy = item as AddressProxy
        val chain = helper.getView<TextView>(R.id.chainView)
        chain.text = proxy.mainAddress.currency

        Utils.setCurrencyIcon(proxy.mainAddress.flag ?: "", chain, context, 28f, 8f)

        //only refresh balance after 30s
        if (System.currentTimeMillis() - proxy.lastBalanceUpdateTime > 1000L * 30) {
            val mainCurrency = GoCoinHelper.mapMainCurrency(proxy.mainAddress.currency)
            CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
                // Only the first page of 100 addresses at offset 0 is read, so the total covers at
                // most 100 addresses.
                var address =
                    WalletApplication.INSTANCE.getAddressesByPage(mainCurrency, 100, 0)
                //如果出现重复记录，只保留第一条
                val uniqueAdds = HashSet<String?>()
                // HashSet.add returns false for an address already seen, so only the first record
                // of each address is kept.
                val distinctAdds = address.filter { uniqueAdds.add(it.address) }
                address = distinctAdds
                proxy.mainAddress.balance = address
                    .map {
                        // The flag must be non-null here; a missing or unparsable balance counts
                        // as zero, e.g. "1.5", null and "2" sum to 3.5.
                        CurrencyUtils.getBalance(
                            proxy.mainAddress.currency,
                            proxy.mainAddress.flag!!,
                            it.address,
                            WalletApplication.INSTANCE.deviceId!!
                        )?.toBigDecimalOrNull()
                            ?: BigDecimal.ZERO
                    }
                    .fold(BigDecimal.valueOf(0)) { total, next -> total.add(next) }

                (this@ChainProvider.getAdapter()?.context as? Activity)?.runOnUiThread {
                    // If the adapter is gone or its context is not an Activity, the redraw is
                    // skipped.
                    val pos: Int = this@ChainProvider.getAdapter()?.getItemPosition(item)
                        ?: return@runOnUiThread
                    this@ChainProvider.getAdapter()?.notifyItemChanged(pos)
                }
            }
            // Set when the job is launched, not when it ends, so binds in the next 30 seconds
            // reuse the stored balance even while the fetch runs.
            proxy.lastBalanceUpdateTime = System.currentTimeMillis()
        }
        val balance = helper.getView<TextView>(R.id.balanceView)
        // Until the fetch finishes this shows the previously stored balance.
        balance.text = NumberFormatUtil.formatDecimal(proxy.mainAddress.balance)
        proxy.mainAddress.balance.roundToSignificantFigures(proxy.mainAddress.accuracy)

        val childNodes = proxy.children
        if (childNodes.isNullOrEmpty()) helper.getView<View>(R.id.tokenView).visibility = View.GONE
        else helper.getView<View>(R.id.tokenView).visibility = View.VISIBLE

        // Tapping the row opens the withdraw screen with the address as JSON under the key
        // "address".
        helper.itemView.setOnClickListener {
            val intent = Intent(context, WithdrawAddressActivity::class.java)
            intent.putExtra("address", proxy.mainAddress.toJson())
            context.startActivity(intent)
        }
        helper.getView<View>(R.id.tokenView).setOnClickListener {
            if (this.getAdapter() != null) {
                val pos: Int = this@ChainProvider.getAdapter()!!.getItemPosition(item)
                // 110 is the payload that makes the arrow follow the expand state
                getAdapter()!!.expandOrCollapse(pos, true, true, 110)
            }
        }
    }

    /**
     * Only the Int payload 110 changes the view; other payloads are ignored.
     */
    override fun convert(helper: BaseViewHolder, data: BaseNode, payloads: List<Any>) {
        for (payload in payloads) {
            if (payload is Int && payload == 110) {
                setArrowSpin(helper, data, true)
            }
        }
    }

    private fun setArrowSpin(helper: BaseViewHolder, data: BaseNode, isAnimate: Boolean) {
        val ivArrow = helper.getView<CheckedTextView>(R.id.tokenView)
        // The checked state follows the node's expanded flag.
        ivArrow.isChecked = (data as BaseExpandNode).isExpanded
    }

    private fun showAddressQrCode(address: AddressWithFlag, context: Activity) {
        // The balance shown is rounded to the address's accuracy in significant figures.
        Utils.showAddressInfo(
            context,
            address.address,
            address.currency,
            address.balance.roundToSignificantFigures(address.accuracy)
        )
    }
}
