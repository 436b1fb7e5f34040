/*
 * Extends UnspentService, passes the wallet application to its constructor and keeps it as a
 * private property.
 */
package com.dortara.common.services.transaction

import com.dortara.common.AbsWalletApplication

class UnspentInscriptionService(private val absWalletApplication:AbsWalletApplication) : UnspentService(absWalletApplication) {
    private fun inscriptionIdToTxid(inscriptionId: String): String {
        return inscriptionId.slice(0..63)
    }
}
