/*
 * Describes one address for a currency, with its index and signature.
 */
package com.dortara.common.net

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Expose takes effect only if Gson excludes fields without it; then every other field here would
 * be skipped too.
 */
data class SupportCurrency(
        @SerializedName("address")
    val address: String,
        @SerializedName("currency")
    val currency: String,
        @SerializedName("addrIndex")
    val addrIndex: Long,
    @Expose(serialize = true, deserialize = false)
    @SerializedName("addrSign")
    val addrSign: String

) {
    /**
     * Ignores addrIndex and addrSign, so entries with the same address and currency compare equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        val that = o as SupportCurrency
        if (address != that.address) return false
        if (currency != that.currency) return false
        return true
    }

    /**
     * Hashes only the fields equals compares, keeping sets and maps consistent.
     */
    override fun hashCode(): Int {
        var result = address.hashCode()
        result = 31 * result + currency.hashCode()
        return result
    }
}
