/*
 * Holds a decoded Ethereum transaction as nullable strings. It has room for both the legacy
 * gasPrice and the fee-market maxFeePerGas fields.
 */
package wallet.domain

class EthDecodeTransaction(
    val type: String?,
    val nonce: String?,
    val gasPrice: String?,
    val maxPriorityFeePerGas: String?,
    val maxFeePerGas: String?,
    val value: String?,
    val input: String?,
    val v: String?,
    val r: String?,
    val s: String?,
    val to: String?,
    val hash: String?,
) {
}
