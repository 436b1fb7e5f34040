package com.dortara.common.net

import com.google.gson.annotations.SerializedName

/**
 *   通用交易参数
 *
 * @param recordId 钱包记录 ID
 * @param rawHex 交易数据，json 序列化进行 API 传输
 * @param sendType 交易发送方式
 * @param txFee 交易手续费
 *
 * @param nonce 交易 nonce
 * @param recordIds 交易对应的其他钱包记录 ID
 * @param toAddress 目标转账地址
 * @param txFeeOut 手续费是否是转出
 * @param txFeeOutAmount 手续费转出金额
 *
 * @param replacedRecordIds 交易替换的记录 ID
 * @param feeDetail 手续费详情
 * @param currency 交易对应的 coin 名称
 * @param txType 交易类型
 */
data class ParamsTransaction(
    @SerializedName("recordId")
    val recordId: String,
    @SerializedName("rawHex")
    val rawHex: String,
    @SerializedName("sendType")
    val sendType: String?,
    @SerializedName("sendAddress")
    val sendAddress: String,
    @SerializedName("txFee")
    val txFee: String,
    @SerializedName("nonce")
    val nonce: Long?,
    @SerializedName("recordIds")
    val recordIds: String = "",
    @SerializedName("toAddress")
    val toAddress: String = "",
    @SerializedName("txFeeOut")
    val txFeeOut: Boolean = false,
    @SerializedName("txFeeOutAmount")
    val txFeeOutAmount: String,
    @SerializedName("replacedRecordIds")
    val replacedRecordIds: String? = null,
    @SerializedName("feeDetail")
    val feeDetail: String?,
    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("txType")
    val txType: Int = 0
)
