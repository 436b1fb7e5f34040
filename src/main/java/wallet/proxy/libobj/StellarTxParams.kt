package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * @param amount 交易数量
 * @param fee 本次交易花费的手续费
 * @param memo 本次交易需要使用的备注信息
 * @param fromAddress 发送者的地址
 * @param toAddress 接收者地址
 * @param needCreateAccount 是否需要create account 操作
 * @param sequence 发送者的sequence
 * @param timeOut 超时时间
 * */

data class StellarTxParams(
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("stellarNeedCreateAccount")
    val needCreateAccount: Boolean,
    @SerializedName("stellarSequence")
    val sequence: Long,
    @SerializedName("stellarTimeOut")
    val timeOut: Long,
) : TxParams
