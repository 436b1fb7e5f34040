/*
 * Holds a transaction's id, metadata, body and witness set as one immutable value.
 */
package wallet.proxy.libobj

data class AdaTransaction(
    val id: String,
    val metadata: Any,
    val tx: Tx,
    val witnessSet: WitnessSet
)
