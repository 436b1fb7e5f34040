package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * @param fromAccountOwner 账号拥有者的地址
 * @param toAccountOwner 接收者的账号地址
 * @param toAccount 接受者 账号地址
 * @param amount spl 代币的数量
 * @param fee 本次交易花费的GAS
 * @param memo 本次交易需要使用的备注信息
 * @param recentBlockHash 最近的区块hash
 * @param contractAddress 要转账的合约地址
 * @param fromAccounts 用于签名的账户
 * @param nonceAccount 持久随机数的账号
 * @param feePayer 手续费扣款的账户
 * */
data class SplTxParams(
    @SerializedName("solSourceTokenAccountOwner")
    val fromAccountOwner: String,
    @SerializedName("solDestTokenAccountOwner")
    val toAccountOwner: String,
    @SerializedName("toAddress")
    val toAccount: String,
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("fee")
    val fee: BigDecimal,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("solRecentBlockHash")
    val recentBlockHash: String,
    @SerializedName("commonContractAddress")
    val contractAddress: String,
    @SerializedName("fromAccounts")
    val fromAccounts: List<SplTokenAccount>,
    @SerializedName("commonTokenDecimal")
    val tokenDecimal: Long,
    @SerializedName("nonceAccount")
    val nonceAccount: String? = null,
    @SerializedName("feePayer")
    val feePayer: String? = null,
    // 执行最大计算资源
    @SerializedName("computeUnitLimit")
    val computeUnitLimit: Int = 0,
    // 每个计算单元的价格
    @SerializedName("computeUnitPrice")
    val computeUnitPrice: Long = 0L,
) : TxParams
