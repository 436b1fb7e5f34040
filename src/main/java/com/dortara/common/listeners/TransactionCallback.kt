/*
 * Callback contract notified as a transaction is created, built, finished, fails or is broadcast.
 */
package com.dortara.common.listeners

import com.dortara.common.db.Transaction

interface TransactionCallback {
    fun startBuild(transaction: Transaction)
    fun buildFinished(transaction: Transaction)
    fun onError(transaction: Transaction)
    fun newTransaction(transaction: Transaction)
    fun broadCastTransaction(transaction: Transaction)

}
