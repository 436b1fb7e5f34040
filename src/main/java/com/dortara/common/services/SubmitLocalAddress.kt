/*
 * Suspending wrapper that forwards the address params to the submitImportAddress RPC and returns
 * its BaseResult unchanged, without checking the success flag.
 */
package com.dortara.common.services

import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsAddress
import com.dortara.common.net.SubmitImportAddressResult

internal suspend fun submitLocalAddress(param: Params<ParamsAddress>): BaseResult<SubmitImportAddressResult> {
    return ApiService.rpc.submitImportAddress(param)
}
