/*
 * Holds one unspent output in mutable fields with defaults.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

class UnspendVO {
    /**
     * Accepts both txHash and txhash keys; hash stays null if neither appears.
     */
    @SerializedName(value = "txHash", alternate = ["txhash"])
    var hash: String? = null

    @SerializedName("txOutputN")
    var outputNo: Int = 0

    @SerializedName("txValue")
    var value: String = ""

    @SerializedName("address")
    var address: String = ""
}
