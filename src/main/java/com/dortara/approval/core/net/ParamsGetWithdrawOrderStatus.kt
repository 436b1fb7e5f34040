/*
 * Wraps the withdrawal ids whose statuses getTransactionStatus requests.
 */
package com.dortara.approval.core.net

data class ParamsGetWithdrawOrderStatus(val idList: Collection<String>)
