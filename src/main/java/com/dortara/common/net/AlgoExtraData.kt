/*
 * Gson-mapped getAlgoTransactionParams payload holding last round, genesis id and genesis hash as
 * strings.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class AlgoExtraData(
    @SerializedName("lastRound")
    val lastRound: String,
    @SerializedName("genesisId")
    val genesisId: String,
    @SerializedName("genesisHash")
    val genesisHash: String
)
