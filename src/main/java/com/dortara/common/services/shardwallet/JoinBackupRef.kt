/*
 * Exposes ShardApi.joinBackup as a suspend function value over the API instance, ParamsJoinBackup
 * params and three strings.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsJoinBackup
import com.dortara.common.net.ResultWalletInfo
import com.dortara.common.net.ShardApi
import kotlin.jvm.internal.FunctionReferenceImpl

internal object JoinBackupRef
	: FunctionReferenceImpl(
		6,
		ShardApi::class.java,
		"joinBackup",
		"joinBackup(Lcom/dortara/common/net/Params;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
		0
	), suspend (ShardApi, Params<ParamsJoinBackup>, String, String, String) -> Any? {
	// Delegates directly to joinBackup with the arguments in order; its result, a BaseResult of
	// ResultWalletInfo, narrows the function type's Any? return.
	override suspend operator fun invoke(
		api: ShardApi,
		params: Params<ParamsJoinBackup>,
		p1: String,
		p2: String,
		p3: String,
	): BaseResult<ResultWalletInfo> = api.joinBackup(params, p1, p2, p3)
}
