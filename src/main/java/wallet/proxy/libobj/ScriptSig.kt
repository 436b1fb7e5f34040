/*
 * Immutable value pairing a script's assembly text with its hex encoding.
 */
package wallet.proxy.libobj

data class ScriptSig(
        val asm: String,
        val hex: String
)
