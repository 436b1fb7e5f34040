/*
 * Asks the RPC API for one currency's metadata and returns its data as text, or an empty string
 * when the response reports failure.
 */
package com.dortara.common.services

import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetNonce

internal suspend fun fetchMetadata(currency: String): String {
    val param = ParamsGetNonce("", currency)
    val response =
        ApiService.rpc.getMetadata(Params(param))
    return if (response.success) {
        response.data.toString()
    } else ""
}
