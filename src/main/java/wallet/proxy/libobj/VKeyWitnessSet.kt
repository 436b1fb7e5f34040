/*
 * Pairs a Signature string with a VKey string as one immutable value.
 */
package wallet.proxy.libobj

data class VKeyWitnessSet(
    val Signature: String,
    val VKey: String
)
