/*
 * Holds a block's id, number and timestamp, each nullable and null by default.
 */
package wallet.domain

class TronscanBlock(val blockId: String? = null, val blockNumber: Long? = null, val blockTimestamp: Long? = null)
