/*
 * Declares suspend HTTP calls that post a Params-wrapped JSON body, one for withdrawal status
 * lookup and one for unsent-record upload.
 */
package com.dortara.approval.core.net

import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params

import retrofit2.http.Body
import retrofit2.http.POST

interface AppBusinessApi {
    /**
     * Sends the ids in the body's idList to look up their statuses.
     */
    @POST("v1/withdraw/withdrawStatus")
    suspend fun getTransactionStatus(@Body param: Params<ParamsGetWithdrawOrderStatus>)
    : BaseResult<List<WithdrawOrderStatus>>

    /**
     * The response payload is left untyped as Any.
     */
    @POST("v1/withdraw/unsentAddRecord")
    suspend fun submitUnsendRecord(@Body param: Params<UnsendRecordParam>)
            : BaseResult<Any>
}
