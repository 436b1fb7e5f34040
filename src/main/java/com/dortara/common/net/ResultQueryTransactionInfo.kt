package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 * 查询交易信息响应对象
 */
data class ResultQueryTransactionInfo(
    @SerializedName("transactionDTO") val transactionDTO: TransactionDTO
)
