/*
 * Mutable address and amount; reading either before assignment throws
 * UninitializedPropertyAccessException.
 */
package wallet.proxy.libobj

import java.math.BigDecimal

class Receiver {
    lateinit var address: String
    lateinit var value: BigDecimal
}
