/*
 * Business exception for when the miner-fee balance is insufficient; its message can be
 * overridden.
 */
package com.dortara.common.exception

class InsufficientFeeException(msg: String = "矿工费余额不足") : DortaraBusinessException(msg)
