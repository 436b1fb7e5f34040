/*
 * Holds the inputs for building a Terra transaction; Gson fills each property from the JSON key in
 * its SerializedName annotation, and the object is passed on as a TxParams.
 */
package wallet.proxy.libobj

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * JSON key fromAmount fills amount and decimalDigits fills decimals, so renaming a property leaves
 * the expected JSON unchanged.
 */
data class TerraTxParams(
    @SerializedName("fromAddress") val fromAddress: String,
    @SerializedName("fromAmount") val amount: BigDecimal,
    @SerializedName("chainId") val chainId: String,
    @SerializedName("accountNumber") val accountNumber: Long,
    @SerializedName("accountSequence") val accountSequence: Long,
    @SerializedName("txType") val txType: Int,
    @SerializedName("transferTo") val transferTo: MutableCollection<TerraTransferDetail>,
    @SerializedName("memo") val memo: String?,

    @SerializedName("decimalDigits") val decimals: Int,
    @SerializedName("symbol") val symbol: String
) : TxParams
