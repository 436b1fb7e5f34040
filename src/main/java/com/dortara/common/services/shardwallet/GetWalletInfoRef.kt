/*
 * Wraps ShardApi.getWalletInfo as a suspend function value so the call can be handed around;
 * invoking it with an API instance, ParamsGetWalletInfo params and three strings returns a
 * BaseResult of ResultWalletInfo.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetWalletInfo
import com.dortara.common.net.ResultWalletInfo
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 6 is the five declared parameters plus the Continuation.
 */
internal object GetWalletInfoRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"getWalletInfo",
		"getWalletInfo(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsGetWalletInfo>, String, String, String) -> Any? {
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsGetWalletInfo>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<ResultWalletInfo> = api.getWalletInfo(params, p1, p2, p3)
}
