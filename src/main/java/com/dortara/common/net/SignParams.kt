/*
 * Holds chain state values used as signing parameters, each read from the JSON key in its
 * annotation.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Not a data class, so equality is by reference; headBlockTime is parsed into a Date, and
 * lastIrreversibleBlockNum stays a String.
 */
class SignParams(
        @SerializedName("chainId") val chainId: String,
        @SerializedName("exp") val exp: Int,
        @SerializedName("headBlockTime") val headBlockTime: Date,
        @SerializedName("headBlockId") val headBlockId: String,
        @SerializedName("lastIrreversibleBlockNum") val lastIrreversibleBlockNum: String,
        @SerializedName("refBlockPrefix") val refBlockPrefix: Long
)
