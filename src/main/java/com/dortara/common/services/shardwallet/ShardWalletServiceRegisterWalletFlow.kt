/*
 * Calls the shard wallet API's authorization with sign-data params; a failed result reports 0 via
 * onFailed and ends the flow empty, otherwise the data is emitted once.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetDataToSign
import com.dortara.common.net.ResultGetDataToSign

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Suppress("NAME_SHADOWING")
private suspend fun ShardWalletService.registerWalletFlow(
	onFailed: (Int) -> Unit

): Flow<ResultGetDataToSign> = flow {
	ApiService.shardWalletApi.run {
		val params = Params(ParamsGetDataToSign())
		val result = authorization(params)
		if (!result.success) {
			onFailed(0)
			return@flow
		}
		// Stored before emitting, so downstream steps can read it from local config.
		walletApplication.localConfigService.localConfig!!.deviceUuid = result.data.deviceUuid
		emit(result.data)
	}
}
