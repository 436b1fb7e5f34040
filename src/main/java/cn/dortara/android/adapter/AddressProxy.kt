/*
 * Wraps one main address as an expandable list node whose children are the given list, and
 * remembers when its balance was last refreshed; equality and hashing use only the main address.
 */
package cn.dortara.android.adapter

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dortara.common.log.AddressWithFlag

class AddressProxy(var mainAddress: AddressWithFlag, var children: MutableList<BaseNode>) :
    BaseExpandNode() {

    /**
     * -1 means never refreshed, so the first bind always starts a balance fetch.
     */
    var lastBalanceUpdateTime: Long = -1L

    override val childNode: MutableList<BaseNode>?
        get() = children

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressProxy) return false
        if (mainAddress != other.mainAddress) return false
        return true
    }

    override fun hashCode(): Int {
        return mainAddress.hashCode()
    }
}
