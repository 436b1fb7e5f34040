/*
 * Gson model of a decoded Bitcoin transaction.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import wallet.proxy.libobj.Vin
import wallet.proxy.libobj.Vout

/**
 * Inputs and outputs use the Vin and Vout types from wallet.proxy.libobj.
 */
data class ResultBitcoinDecodeTransaction(
    @SerializedName("locktime")
    val locktime: Int,
    @SerializedName("txid")
    val txid: String,
    @SerializedName("version")
    val version: Int,
    @SerializedName("vin")
    val vin: List<Vin>,
    @SerializedName("vout")
    val vout: List<Vout>,
)
