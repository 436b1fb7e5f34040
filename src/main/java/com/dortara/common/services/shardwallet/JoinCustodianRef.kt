/*
 * Wraps ShardApi.joinCustodian as a suspend function value that takes the API to call on first,
 * then ParamsJoinCustodian params and three strings.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsJoinCustodian
import com.dortara.common.net.ResultWalletInfo
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

internal object JoinCustodianRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"joinCustodian",
		"joinCustodian(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsJoinCustodian>, String, String, String) -> Any? {
	// Forwards each argument unchanged and returns joinCustodian's BaseResult of ResultWalletInfo,
	// which narrows the Any? return of the function type.
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsJoinCustodian>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<ResultWalletInfo> = api.joinCustodian(params, p1, p2, p3)
}
