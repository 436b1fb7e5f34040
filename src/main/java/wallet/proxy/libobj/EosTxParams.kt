/*
 * Gathers EOS transaction inputs: an integer action code beside fields for a transfer, CPU and NET
 * staking, RAM purchase and sale, plus sign parameters and an expiry duration.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Several names differ from their JSON keys, such as tokenDecimal from "commonTokenDecimal" and
 * action from "eosAction". memo is the only nullable field. The stake and RAM-buy amounts are
 * Float while amount is BigDecimal.
 */
data class EosTxParams(
    @SerializedName("fromAddress")
    val fromAddress: String,
    @SerializedName("toAddress")
    val toAddress: String,
    @SerializedName("amount")
    val amount: BigDecimal,
    @SerializedName("commonTokenDecimal")
    val tokenDecimal: Long,
    @SerializedName("eosAction")
    val action: Int,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("eosStakeCpuAmount")
    val stakeCpuAmount: Float,
    @SerializedName("eosStakeNetAmount")
    val stakeNetAmount: Float,
    @SerializedName("eosBuyRamAmount")
    val buyRamAmount: Float,
    @SerializedName("eosSellRamBytes")
    val sellRamBytes: Long,
    @SerializedName("eosToken")
    val token: String,
    @SerializedName("signParams")
    val signParams: SignParams,
    @SerializedName("expireDuration")
    val expireDuration: Long,
): TxParams
