/*
 * Business exception for failing to obtain the miner fee; its message can be overridden.
 */
package com.dortara.common.exception

class GetFeeFailedException(msg: String = "获取矿工费失败") : DortaraBusinessException(msg)
