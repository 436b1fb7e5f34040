/*
 * Holds one Bitcoin recipient address and amount. Both are lateinit, so they must be set before
 * they are read.
 */
package wallet.domain

import java.math.BigDecimal

class BtcReceiver {
    lateinit var address: String
    lateinit var value: BigDecimal
}
