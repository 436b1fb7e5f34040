package com.dortara.approval.core.net

/**
 * 交易最新状态
 */
data class WithdrawOrderStatus(val id: String, val withdrawStatus: Int)
