/*
 * Wraps an upstream flow of (string, address) pairs so that collecting it runs each pair through
 * the signing and verification collector, which passes the server's verify-wallet results
 * downstream.
 */
package com.dortara.common.services

import com.dortara.common.db.Address
import com.dortara.common.net.ResultVerifyWallet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AbsWalletRestoreServiceRestoreFromStartTransform3(
    private val flow: Flow<Pair<String, Address>>,
    private val service: AbsWalletRestoreService,
    private val callback: (WalletRestoreStep) -> Unit
) : Flow<ResultVerifyWallet> {

    override suspend fun collect(collector: FlowCollector<ResultVerifyWallet>) {
        flow.collect(AbsWalletRestoreServiceRestoreFromStartTransform3Collector(collector, service, callback))
    }

}
