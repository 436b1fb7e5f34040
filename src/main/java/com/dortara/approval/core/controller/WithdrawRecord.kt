package com.dortara.approval.core.controller

import com.google.gson.annotations.SerializedName

/**
 * JSON key dortaRaId maps to dortaraId. finalSignTime defaults to creation time only when built in
 * Kotlin without it.
 */
data class WithdrawRecord(
    val address: String,
    val amount: String,
    val businessId: String,
    val currency: String,
    val currencyName: String,
    val decimals: Int,
    val flag: String,
    val recordId: String,
    val reviewPkId: String,
    val reviewSign: String,
    val memo: String?,
    @SerializedName("dortaRaId")
    val dortaraId: String?,
    val targetAddrIndex: Long?,
    val finalSignTime: Long? = System.currentTimeMillis(),
    val extraParam: String?,
)
