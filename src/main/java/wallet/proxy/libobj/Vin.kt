/*
 * Describes one transaction input: the spent txid and vout index, its script and its sequence.
 */
package wallet.proxy.libobj

data class Vin(val scriptSig: ScriptSig, val sequence: Long, val txid: String, val vout: Int)
