/*
 * Describes, for Retrofit, a remote service whose endpoints all take a POST body wrapped in Params
 * and answer with a BaseResult wrapper. Each call is a suspend function returning the body type
 * itself, so Retrofit hands back the decoded body and throws on a transport failure or a non-2xx
 * status instead of returning an error value. Every call sends request-id and device-uuid headers,
 * and all but registerDevice and refreshToken also send a token header. Paths have no leading
 * slash, so Retrofit resolves them against the base URL the builder was given.
 */
package com.dortara.common.net

import com.dortara.common.net.websocket.IdGenerator
import java.util.UUID
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Default header arguments go through Kotlin's generated default-argument path, so they are
 * evaluated on each invocation. Two retries of registerWallet that omit requestId therefore send
 * two different ids unless the caller passes one explicitly.
 */
interface ShardApi {

    /**
     * Sends no token header. Its default request-id is a random UUID, whose 36-character lowercase
     * text form is uppercased, which turns only the hex letters into capitals.
     */
    @POST("v1/withdraw/registerDevice")
    suspend fun registerDevice(
        @Body param: Params<ParamsRegisterDevice>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
    ): BaseResult<ResultRegisterDevice>

    /**
     * Reuses registerDevice's body and result types and, like it, sends no token header. It is the
     * only call whose default request-id comes from IdGenerator.instance.next() rather than from a
     * random UUID.
     */
    @POST("v1/withdraw/refreshToken")
    suspend fun refreshToken(
        @Body param: Params<ParamsRegisterDevice>,
        @Header("request-id") requestId: String = IdGenerator.instance.next(),
        @Header("device-uuid") deviceUuid: String = "",
    ): BaseResult<ResultRegisterDevice>

    /**
     * From this call on, every method adds the token header alongside request-id and device-uuid.
     */
    @POST("v1/withdraw/registerWallet")
    suspend fun registerWallet(
        @Body param: Params<ParamsRegisterWallet>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultRegisterWallet>

    /**
     * Returns ResultWalletInfo, as joinBackup and getWalletInfo do, so a join and a wallet query
     * yield the same result shape.
     */
    @POST("v1/withdraw/joinCustodian")
    suspend fun joinCustodian(
        @Body param: Params<ParamsJoinCustodian>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultWalletInfo>

    /**
     * Differs from joinCustodian only in its path and its ParamsJoinBackup body.
     */
    @POST("v1/withdraw/joinBackup")
    suspend fun joinBackup(
        @Body param: Params<ParamsJoinBackup>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultWalletInfo>

    /**
     * Reuses ParamsJoinCustodian as its body. The payload type is Any, so how it decodes depends
     * on the converter the Retrofit instance was built with.
     */
    @POST("v1/withdraw/unregisterWallet")
    suspend fun unregisterWallet(
        @Body param: Params<ParamsJoinCustodian>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * Like unregisterWallet, leaves its result payload untyped.
     */
    @POST("v1/withdraw/kickOutCustodian")
    suspend fun kickOutCustodian(
        @Body param: Params<ParamsKickOutCustodian>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * Returns ResultShard, the same type getShard and getRetrievalShard return.
     */
    @POST("v1/withdraw/createWallet")
    suspend fun createWallet(
        @Body param: Params<ParamsCreateWallet>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultShard>

    /**
     * Shares ParamsGetShard with acknowledgeShard, getRetrievalShard and
     * acknowledgeRetrievalShard, so the types allow one body object to serve both a fetch and its
     * acknowledgement.
     */
    @POST("v1/withdraw/getShard")
    suspend fun getShard(
        @Body param: Params<ParamsGetShard>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultShard>

    /**
     * The method is named authorization but posts to getDataToSign; match server paths against the
     * annotation, not the method name.
     */
    @POST("v1/withdraw/getDataToSign")
    suspend fun authorization(
        @Body param: Params<ParamsGetDataToSign>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultGetDataToSign>

    /**
     * Takes the same ParamsGetShard body as getShard and returns an untyped payload.
     */
    @POST("v1/withdraw/acknowledgeShard")
    suspend fun acknowledgeShard(
        @Body param: Params<ParamsGetShard>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * Posts to initiateTrxFreezeBalance. It and the two delegate calls that follow return
     * ResultSendShardTx, although each takes a different body type.
     */
    @POST("v1/withdraw/initiateTrxFreezeBalance")
    suspend fun shardTrxFreezeBalance(
        @Body param: Params<ParamsShardTrxFreeze>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultSendShardTx>

    /**
     * Posts to initiateTrxDelegate with a ParamsShardTrxDelegateRes body.
     */
    @POST("v1/withdraw/initiateTrxDelegate")
    suspend fun sendTrxDelegate(
        @Body param: Params<ParamsShardTrxDelegateRes>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultSendShardTx>

    /**
     * Posts to initiateEosDelegate with a ParamsShardEosDelegate body.
     */
    @POST("v1/withdraw/initiateEosDelegate")
    suspend fun sendEosDelegateTx(
        @Body param: Params<ParamsShardEosDelegate>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultSendShardTx>

    // Get retrieval shard
    @POST("v1/withdraw/getRetrievalShard")
    suspend fun getRetrievalShard(
        @Body param: Params<ParamsGetShard>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultShard>

    /**
     * Follows acknowledgeShard's shape on the retrieval path: the same body type and an untyped
     * result.
     */
    @POST("v1/withdraw/acknowledgeRetrievalShard")
    suspend fun acknowledgeRetrievalShard(
        @Body param: Params<ParamsGetShard>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * One of only two calls under the collect prefix instead of withdraw; the other is
     * queryTransactionInfo.
     */
    @POST("v1/collect/hostingApproveTransaction")
    suspend fun hostingApproveTransaction(
        @Body param: Params<ParamsHostingApproveTransaction>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * Takes a ParamsAddressApproval body and returns an untyped payload.
     */
    @POST("v1/withdraw/hostingAddressApproval")
    suspend fun hostingAddressApproval(
        @Body param: Params<ParamsAddressApproval>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * One of the few listing calls here with a typed result, ResultListPendingBundleId.
     */
    @POST("v1/withdraw/listPendingBundleId")
    suspend fun listPendingBundleId(
        @Body param: Params<ParamsListPendingBundleId>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultListPendingBundleId>

    /**
     * Posts to queryAddressInfo rather than to a path matching the method name, and leaves its
     * payload untyped.
     */
    @POST("v1/withdraw/queryAddressInfo")
    suspend fun listCompletedAddressByBundleId(
        @Body param: Params<ParamsListCompletedAddressByBundleId>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * Posts to listCompleted with a ParamsListCompletedAddress body and returns an untyped
     * payload.
     */
    @POST("v1/withdraw/listCompleted")
    suspend fun listCompletedAddress(
        @Body param: Params<ParamsListCompletedAddress>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<Any>

    /**
     * Returns the same ResultWalletInfo that joinCustodian and joinBackup produce.
     */
    @POST("v1/withdraw/getWalletInfo")
    suspend fun getWalletInfo(
        @Body param: Params<ParamsGetWalletInfo>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultWalletInfo>

    // General address
    @POST("v1/withdraw/addressGenerate")
    suspend fun genAddress(
        @Body param: Params<ParamsGenAddress>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<ResultGenAddress>

    /**
     * Posts to queryAddressListByLayer and returns a bare List of ResultQueryAddress inside
     * BaseResult. It shares its body type with the next call.
     */
    @POST("v1/withdraw/queryAddressListByLayer")
    suspend fun getAddressByIndex(
        @Body param: Params<ParamsGetShardAddressByIndex>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<List<ResultQueryAddress>>

    /**
     * Posts to queryFixAmountAddress. Its body and result types match getAddressByIndex exactly,
     * so only the path tells the two requests apart.
     */
    @POST("v1/withdraw/queryFixAmountAddress")
    suspend fun getAddressByCurrencyAndIndex(
        @Body param: Params<ParamsGetShardAddressByIndex>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = "",
    ): BaseResult<List<ResultQueryAddress>>

    // Tx status
    @POST("v1/collect/queryTransactionInfo")
    suspend fun queryTransactionInfo(
        @Body param: Params<ParamsQueryTransactionInfo>,
        @Header("request-id") requestId: String = UUID.randomUUID().toString().uppercase(),
        @Header("device-uuid") deviceUuid: String = "",
        @Header("token") token: String = ""
    ): BaseResult<ResultQueryTransactionInfo>
}
