/*
 * Turns ShardApi.getShard into a suspend function value whose first argument is the API to call
 * on, followed by ParamsGetShard params and three strings.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetShard
import com.dortara.common.net.ResultShard
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

internal object GetShardRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"getShard",
		"getShard(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsGetShard>, String, String, String) -> Any? {
	// Passes p1, p2 and p3 through in the same order and returns the BaseResult of ResultShard
	// unchanged.
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsGetShard>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<ResultShard> = api.getShard(params, p1, p2, p3)
}
