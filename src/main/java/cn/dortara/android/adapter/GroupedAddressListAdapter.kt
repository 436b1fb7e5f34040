/*
 * Sorts address nodes into rows: getItemType gives 1 for AddressProxy nodes whose currency is a
 * main currency, 2 for other AddressProxy nodes and 0 for anything else. BaseNodeAdapter then
 * hands each row to the registered provider with that itemViewType.
 */
package cn.dortara.android.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dortara.common.utils.bip44.GoCoinHelper

class GroupedAddressListAdapter : BaseNodeAdapter() {
    companion object {
        const val EXPAND_COLLAPSE_PAYLOAD = 110
    }

    init {
        addNodeProvider(ChainProvider(1))
        addNodeProvider(CurrencyProvider(2))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int = when (data[position]) {
        is AddressProxy -> {
            val addressProxy: AddressProxy = (data[position] as AddressProxy)
            if (GoCoinHelper.isMainCurrency(addressProxy.mainAddress.currency)) 1 else 2

        }

        else -> 0
    }
}
