/*
 * Holds a transaction body of inputs, outputs, fee and ttl, with four fields typed only as Any.
 */
package wallet.proxy.libobj

data class Tx(
    val certificates: Any,
    val fee: String,
    val inputs: List<Input>,
    val metadata_hash: Any,
    val outputs: List<Output>,
    val ttl: Int,
    val update: Any,
    val withdrawals: Any
)
