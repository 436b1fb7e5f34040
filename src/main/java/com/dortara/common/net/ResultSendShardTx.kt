/*
 * Gson reads "trxId", which stays null when the response omits it.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultSendShardTx(@SerializedName("trxId") val trxId: String?)
