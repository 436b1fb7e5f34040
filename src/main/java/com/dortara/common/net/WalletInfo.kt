package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * The shard wallet as the server knows it: the custodians joined so far, how many it needs,
 * and the wallet key.
 */
data class WalletInfo(
    @SerializedName("custodianDTOList") val custodianDTOList: List<Custodian>,
    @SerializedName("custodianSize") val custodianSize: Int,
    @SerializedName("key") val key: String?
)
