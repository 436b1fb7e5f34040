/*
 * Immutable pair of a string id and an integer index, compared by value.
 */
package wallet.proxy.libobj

data class Input(
    val id: String,
    val index: Int,
)
