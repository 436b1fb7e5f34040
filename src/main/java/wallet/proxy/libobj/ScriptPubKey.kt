/*
 * Immutable value grouping script addresses, assembly text, hex, required signature count and
 * type.
 */
package wallet.proxy.libobj

data class ScriptPubKey(
        val addresses: List<String>,
        val asm: String,
        val hex: String,
        val reqSigs: Int,
        val type: String
)
