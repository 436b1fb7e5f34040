/*
 * Mutable record of one unspent output, whose lateinit fields throw if read before they are
 * assigned.
 */
package wallet.proxy.libobj

import java.math.BigDecimal

class Unspent {
    lateinit var address: String
    lateinit var txHash: String
    var txOutputN: Int = 0
    lateinit var txValue: BigDecimal
}
