/*
 * A signer's contract: it signs a transaction and reports success as a Boolean, and it fetches the
 * transaction's parameters, which may be null.
 */
package com.dortara.common.services.newtx

import com.dortara.common.db.Transaction
import wallet.exception.WalletSdkException
import wallet.proxy.libobj.TxParams

internal interface SignTransactionInterface {
    @Throws(InterruptedException::class, WalletSdkException::class)
    suspend fun signTransaction(transaction: Transaction): Boolean

    @Throws(InterruptedException::class)
    suspend fun getTxParams(transaction: Transaction): TxParams?
}
