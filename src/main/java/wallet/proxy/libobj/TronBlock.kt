/*
 * Mutable holder for a block's id, timestamp and number; id starts null, the others zero.
 */
package wallet.proxy.libobj

class TronBlock {
    var blockId: String? = null
    var blockTimeStamp = 0L
    var blockNumber: Long? = 0
}
