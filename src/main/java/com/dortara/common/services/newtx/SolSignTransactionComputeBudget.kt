/*
 * Lets SolSignTransactionHandler fetch a transaction's compute budget through SolBuildTransaction,
 * using the app's device id.
 */
package com.dortara.common.services.newtx

import com.dortara.common.db.Transaction
import com.dortara.common.net.ResultGetSolComputeBudget

internal suspend fun SolBuildTransaction.SolSignTransactionHandler.computeBudget(tx: Transaction): ResultGetSolComputeBudget {
    // Throws if deviceId is null.
    return SolBuildTransaction.getComputeBudget(tx, walletApplication.deviceId!!)
}
