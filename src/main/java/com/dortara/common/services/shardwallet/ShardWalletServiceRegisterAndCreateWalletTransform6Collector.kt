/*
 * Each received value triggers service.createWallet: true calls onSuccess and then forwards one
 * Any() downstream, while false or null calls onFailed(-1).
 */
package com.dortara.common.services.shardwallet

import kotlinx.coroutines.flow.FlowCollector

private class ShardWalletServiceRegisterAndCreateWalletTransform6Collector<T>(
	private val collector: FlowCollector<Any>,
	private val service: ShardWalletService,
	private val onSuccess: () -> Unit,
	private val onFailed: (Int) -> Unit
) : FlowCollector<T> {
	override suspend fun emit(value: T) {
		service.createWallet()?.let { success ->
			if (!success) {
				onFailed(-1)
			} else {

				onSuccess()
				collector.emit(Any())
			}
		} ?: onFailed(-1)
	}
}
