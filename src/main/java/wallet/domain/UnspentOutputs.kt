/*
 * Holds one unspent output: its address, transaction hash, output index and value.
 */
package wallet.domain

import java.math.BigDecimal

class UnspentOutputs(var address: String, var txHash: String, var txOutputN: Int, var txValue: BigDecimal)
