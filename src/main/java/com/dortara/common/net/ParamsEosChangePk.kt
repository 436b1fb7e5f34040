/*
 * Holds a required deviceUuid plus optional eosPublicKey and eosPkSign strings for Gson;
 * eosPkIndex defaults to 0L.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsEosChangePk(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("eosPublicKey")
    val eosPublicKey: String? = null,
    @SerializedName("eosPkSign")
    val eosPkSign: String? = null,
    @SerializedName("eosPkIndex")
    val eosPkIndex: Long = 0L
)
