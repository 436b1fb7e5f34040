/*
 * Exposes ShardApi.kickOutCustodian as a suspend function value over the API instance,
 * ParamsKickOutCustodian params and three strings.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsKickOutCustodian
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

internal object KickOutCustodianRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"kickOutCustodian",
		"kickOutCustodian(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsKickOutCustodian>, String, String, String) -> Any? {
	// Forwards the arguments in order; the result is typed BaseResult<Any>, so callers get no
	// specific payload type from this reference.
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsKickOutCustodian>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<Any> = api.kickOutCustodian(params, p1, p2, p3)
}
