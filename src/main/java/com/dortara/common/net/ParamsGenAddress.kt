/*
 * Groups deviceUuid, walletId and shard strings with a list of ParamsCurrencyDTO entries, which
 * Gson writes under the currencyDTOList key.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsGenAddress(
    @SerializedName("deviceUuid")
    val deviceUuid: String,
    @SerializedName("walletId")
    val walletId: String,
    @SerializedName("shard")
    val shard: String,
    @SerializedName("currencyDTOList")
    val currencyDTOList: List<ParamsCurrencyDTO>
)
