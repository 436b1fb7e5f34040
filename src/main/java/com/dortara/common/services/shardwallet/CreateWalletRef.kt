/*
 * Wraps ShardApi.createWallet as a suspend function value over the API instance,
 * ParamsCreateWallet params and three strings, returning the API's BaseResult of ResultShard.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsCreateWallet
import com.dortara.common.net.ResultShard
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

internal object CreateWalletRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"createWallet",
		"createWallet(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsCreateWallet>, String, String, String) -> Any? {
	// The function type's return is Any?, and this override narrows it to BaseResult<ResultShard>
	// while forwarding the arguments in order.
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsCreateWallet>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<ResultShard> = api.createWallet(params, p1, p2, p3)
}
