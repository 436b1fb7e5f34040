/*
 * Adapts ShardApi.unregisterWallet to the suspend function type that validateTokenAndAction
 * expects, so it can be passed as the action argument.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsJoinCustodian
import com.dortara.common.net.ShardApi

/**
 * Action for [ShardWalletService.unregisterWallet]'s
 * [validateTokenAndAction] call; delegates to [ShardApi.unregisterWallet].
 */
internal object UnregisterWalletInfoRequest :
    suspend (
        ShardApi,
        Params<ParamsJoinCustodian>,
        String, String, String
    ) -> BaseResult<Any> {
    override suspend operator fun invoke(
        api: ShardApi,
        params: Params<ParamsJoinCustodian>,
        token: String,
        deviceUuid: String,
        uuid: String
    ): BaseResult<Any> {
        // Passes the arguments through unchanged and in the same order: params, token, device
        // UUID, then uuid.
        return api.unregisterWallet(params, token, deviceUuid, uuid)
    }
}
