/*
 * Address subtype that adds a flag, a display currency name, a balance and an accuracy. It is
 * filled from a plain Address by copyFromAddress. Equality and hashing extend the parent's with
 * flag alone, so balance and accuracy never affect them.
 */
package com.dortara.common.log

import com.dortara.common.db.Address
import java.math.BigDecimal

open class AddressWithFlag : Address() {
    var flag : String? = null
    var currencyName = ""
    get() {
        if (field.isEmpty())
            return currency
        return field
    }

    var balance: BigDecimal = BigDecimal.ZERO
    var accuracy = 0

    /**
     * Copies only the parent's fields, so flag, balance, accuracy and currencyName keep their
     * current values; returns this for chaining.
     */
    fun copyFromAddress(addressObj: Address): AddressWithFlag {
        currency = addressObj.currency
        addressIndex = addressObj.addressIndex
        address = addressObj.address
        account = addressObj.account
        status = addressObj.status
        createTime = addressObj.createTime
        remark = addressObj.remark
        uploadLog = addressObj.uploadLog
        return this
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (flag?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressWithFlag) return false
        if (!super.equals(other)) return false

        if (flag != other.flag) return false

        return true
    }

    override fun toString(): String {
        return "AddressWithFlag(flag=$flag, balance=$balance, accuracy=$accuracy) ${super.toString()}"
    }

}
