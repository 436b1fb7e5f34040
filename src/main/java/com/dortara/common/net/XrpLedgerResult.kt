package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * Account sequence and current ledger index of an XRP account.
 */
data class XrpLedgerResult(
    @SerializedName("sequence") var sequence: Long,
    @SerializedName("lastLedgerSequence") val lastLedgerSequence: Long
)
