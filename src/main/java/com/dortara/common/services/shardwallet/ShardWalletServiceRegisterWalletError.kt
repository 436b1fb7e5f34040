/*
 * Reports any throwable as failure code -1 via onFailed, ignoring e and emitting nothing.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.ResultGetDataToSign

import kotlinx.coroutines.flow.FlowCollector

@Suppress("NAME_SHADOWING")
private suspend fun FlowCollector<ResultGetDataToSign>.registerWalletError(
	e: Throwable,
	onFailed: (Int) -> Unit

) {

	onFailed(-1)

}
