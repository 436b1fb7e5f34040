/*
 * Gson result with address, account number and sequence; the sequence field accepts either JSON
 * key, seqeunce or sequence.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetCosmosAccountInfo(
    @SerializedName("address")
    val address: String,
    @SerializedName("accountNumber")
    val accountNumber: Long,
    @SerializedName(value = "seqeunce", alternate = ["sequence"])
    val sequence: Long
)
