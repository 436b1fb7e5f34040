/*
 * Describes one transaction output by index n, locking script and value, which is held as a
 * Double.
 */
package wallet.proxy.libobj

data class Vout(val n: Int, val scriptPubKey: ScriptPubKey, val value: Double)
