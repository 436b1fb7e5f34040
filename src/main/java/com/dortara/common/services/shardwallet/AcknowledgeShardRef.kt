/*
 * Exposes ShardApi.acknowledgeShard as a suspend function value whose first argument is the
 * receiving ShardApi, followed by the params and three strings.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetShard
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 6 counts the five declared parameters plus the Continuation that ends the JVM signature.
 */
internal object AcknowledgeShardRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"acknowledgeShard",
		"acknowledgeShard(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsGetShard>, String, String, String) -> Any? {
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsGetShard>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<Any> = api.acknowledgeShard(params, p1, p2, p3)
}
