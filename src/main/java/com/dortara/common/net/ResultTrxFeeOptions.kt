/*
 * Reads the memo and account-activation fees as strings, with "totalActiveFee" mapped to
 * activateAccountFee.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultTrxFeeOptions(
    @SerializedName("memoFee")
    val memoFee: String,

    @SerializedName("totalActiveFee")
    val activateAccountFee: String,
)
