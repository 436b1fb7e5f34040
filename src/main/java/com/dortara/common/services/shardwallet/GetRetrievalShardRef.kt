/*
 * Exposes ShardApi.getRetrievalShard as a suspend function value: given an API instance,
 * ParamsGetShard params and three strings, it returns that call's BaseResult of ResultShard.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetShard
import com.dortara.common.net.ResultShard
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and JVM signature passed to the base class identify the referenced ShardApi member, and
 * the signature ends in the Continuation that suspend methods take.
 */
internal object GetRetrievalShardRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"getRetrievalShard",
		"getRetrievalShard(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsGetShard>, String, String, String) -> Any? {
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsGetShard>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<ResultShard> = api.getRetrievalShard(params, p1, p2, p3)
}
