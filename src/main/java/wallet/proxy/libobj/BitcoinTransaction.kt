/*
 * Models a Bitcoin transaction as a txid with lists of inputs and outputs.
 */
package wallet.proxy.libobj

data class BitcoinTransaction(
    val locktime: Int,
    val txid: String,
    val version: Int,
    val vin: List<Vin>,
    val vout: List<Vout>
)
