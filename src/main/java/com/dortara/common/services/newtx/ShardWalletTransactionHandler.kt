/*
 * Stores a transaction's parameters as JSON only when the local config marks the wallet as a shard
 * wallet. It returns the transaction in that case and null otherwise.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.toJson
import wallet.proxy.libobj.TxParams

internal object ShardWalletTransactionHandler {
    fun check(
        walletApplication: AbsWalletApplication,
        transaction: Transaction, params: TxParams
    ): Transaction? {
        if (walletApplication.localConfigService.isShardWallet) {
            transaction.txParams = params.toJson()
            return transaction
        }
        // The transaction is left unchanged here.
        return null
    }
}
