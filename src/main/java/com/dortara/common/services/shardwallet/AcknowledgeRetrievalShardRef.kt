/*
 * Wraps ShardApi.acknowledgeRetrievalShard as a suspend function value that takes the API
 * instance, the request params and three strings, so callers can pass the call around like a
 * lambda.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetShard
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

internal object AcknowledgeRetrievalShardRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"acknowledgeRetrievalShard",
		"acknowledgeRetrievalShard(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsGetShard>, String, String, String) -> Any? {
	// Forwards all four arguments unchanged and returns the API's BaseResult.
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsGetShard>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<Any> = api.acknowledgeRetrievalShard(params, p1, p2, p3)
}
