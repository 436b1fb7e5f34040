/*
 * Tracks a transaction by id, with its hash and an integer status.
 */
package com.dortara.common.net

data class TransactionDTO(
        val id: Long,
        val status: Int,
        val txHash: String
) {
    /**
     * Codes for status run from 0, pending approval, to 4, error.
     */
    companion object {
        const val STATUS_PENDING_APPROVAL = 0
        const val STATUS_TIMEOUT = 1
        const val STATUS_APPROVED = 2
        const val STATUS_REJECTED = 3
        const val STATUS_ERROR = 4
    }
}
