/*
 * Declares the server endpoints as a Retrofit interface. Each endpoint is a suspend POST whose
 * relative path resolves against the configured base URL, and whose response body is converted
 * into a BaseResult holding a typed payload. Every call except checkUpdate wraps its request in
 * Params with a chain-specific payload type. Callers invoke these from coroutines, and Retrofit
 * throws on transport failure or a non-2xx status instead of returning a BaseResult. The companion
 * holds mutable HTTP and websocket base URLs.
 */
package com.dortara.common.net

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * the interface of server
 */
interface Api {

    /**
     * The result is a list of SupportCurrency entries taken from the supportedCurrency route.
     */
    @POST("v1/withdraw/supportedCurrency")
    suspend fun getServerWalletAddresses(@Body param: Params<ParamsGetSupportCurrency>): BaseResult<List<SupportCurrency>>

    @POST("v1/withdraw/currencyConfig")
    suspend fun getCurrency(@Body param: Params<CurrencyConfigParam>): BaseResult<List<ServerCurrency>>

    /**
     * Params<Any> leaves the payload type unchecked; several chain-parameter lookups below use it
     * the same way.
     */
    @POST("v1/withdraw/signParam")
    suspend fun getSignParams(@Body param: Params<Any>): BaseResult<SignParams>

    /**
     * getAmount and getNftBalance both yield Balance, so one handler can process token and NFT
     * balance results.
     */
    @POST("v1/withdraw/addressBalance")
    suspend fun getAmount(@Body param: Params<ParamsGetBalance>): BaseResult<Balance>

    @POST("v1/withdraw/estimateGas")
    suspend fun estimateGas(@Body param: Params<ParamsEstimateGas>): BaseResult<ResultEstimateGas>

    @POST("v1/withdraw/transactionFee")
    suspend fun getFee(@Body param: Params<ParamsGetFee>): BaseResult<Fee>

    @POST("v1/withdraw/getAlgoTransactionParams")
    suspend fun getAlgoTransactionParams(@Body param: Params<Any>): BaseResult<AlgoExtraData>

    @POST("v1/withdraw/dotPaymentQueryInfo")
    suspend fun dotPaymentQueryInfo(@Body param: Params<ParamsDotPaymentQueryInfo>): BaseResult<ResultDotPaymentQueryInfo>

    @POST("v1/withdraw/getTonAccountInfo")
    suspend fun getTonAccountInfo(@Body param: Params<ParamsGetTonAccountInfo>): BaseResult<ResultGetTonAccountInfo>


    /**
     * The path is sent exactly as written, so changing its spelling would request a different
     * route. The result is untyped Any, as with getMetadata, and the caller must interpret it.
     */
    @POST("v1/withdraw/getDotAcountInfo")
    suspend fun getDotAcountInfo(@Body param: Params<ParamsGetNonce>): BaseResult<Any>

    @POST("v1/withdraw/getMetadata")
    suspend fun getMetadata(@Body param: Params<ParamsGetNonce>): BaseResult<Any>

    @POST("v1/withdraw/getEip1559Fee")
    suspend fun getEvmBaseFee(@Body param: Params<ParamsGetFee>): BaseResult<ResultEvmBaseFee>

    /**
     * getXrpLedger sends the same ParamsGetUnspent request type to a different path.
     */
    @POST("v1/withdraw/unspent")
    suspend fun getUnspentInfo(@Body param: Params<ParamsGetUnspent>): BaseResult<List<UnspentInfo>>

    /**
     * fullyDecodeTransaction sends the same ParamsDecodeTransaction to decodeTrans. That call
     * returns a ResultBitcoinDecodeTransaction instead of this list of UnspendVO.
     */
    @POST("v1/withdraw/decodeTransaction")
    suspend fun decodeTransaction(@Body param: Params<ParamsDecodeTransaction>): BaseResult<List<UnspendVO>>

    @POST("v1/withdraw/sendTransaction")
    suspend fun sendTransaction(@Body param: Params<ParamsTransaction>): BaseResult<TranscationResult>

    @POST("v1/withdraw/reference")
    suspend fun getReference(@Body param: Params<Any>): BaseResult<ReferenceInfo>

    @POST("v1/withdraw/getZecLastBlockNum")
    suspend fun getZecLastBlockNum(@Body param: Params<Any>): BaseResult<ZecBlockNum>

    @POST("v1/withdraw/getCanDelegatedMaxSize")
    suspend fun getCanDelegatedMaxSize(@Body param: Params<ParamsGetCanDelegatedMaxSize>): BaseResult<ResultGetCanDelegatedMaxSize>

    /**
     * resourcePoolDelegate posts to this same path. The two methods differ only in request type,
     * and both return ResultTrxResPoolDelegate lists.
     */
    @POST("v1/withdraw/delegateResource")
    suspend fun delegateResource(@Body param: Params<ParamsDelegateResource>): BaseResult<List<ResultTrxResPoolDelegate>>

    /**
     * Sends CheckUpdateParams without the Params envelope, to appManage/queryAppManage under the
     * same base URL instead of v1/withdraw.
     */
    @POST("appManage/queryAppManage")
    suspend fun checkUpdate(@Body param: CheckUpdateParams): BaseResult<CheckUpdateResult>

    @POST("v1/withdraw/resourceStatus")
    suspend fun getResourceStatus(@Body param: Params<ParamsResourceStatus>): BaseResult<ResultResourceStatus>

    /**
     * getResourceStatus posts to this same resourceStatus path with different request and result
     * types. Each method converts the response body into its own result class.
     */
    @POST("v1/withdraw/resourceStatus")
    suspend fun checkResourceStatus(@Body param: Params<ParamsTrxCheckResPoolStatus>): BaseResult<ResultTrxCheckResPoolStatus>

    /**
     * getDotAcountInfo and getMetadata also send ParamsGetNonce.
     */
    @POST("v1/withdraw/getNonce")
    suspend fun getNonce(@Body param: Params<ParamsGetNonce>): BaseResult<NonceResult>

    @POST("v1/withdraw/getFeeLimit")
    suspend fun getFeeLimit(@Body param: Params<ParamsGetFeeLimit>): BaseResult<ResultGetFeeLimit>

    /**
     * reclaimResource also reaches unDelegateResource, with ParamsReclaimResource. Both methods
     * return untyped Any.
     */
    @POST("v1/withdraw/unDelegateResource")
    suspend fun resourcePoolUnDelegate(@Body param: Params<ParamsTrxResPoolUndelegate>): BaseResult<Any>

    @POST("v1/withdraw/delegateResource")
    suspend fun resourcePoolDelegate(@Body param: Params<ParamsTrxResPoolDelegate>): BaseResult<List<ResultTrxResPoolDelegate>>

    @POST("v1/withdraw/decodeTrans")
    suspend fun fullyDecodeTransaction(@Body param: Params<ParamsDecodeTransaction>): BaseResult<ResultBitcoinDecodeTransaction>

    @POST("v1/withdraw/getIndex")
    suspend fun getAddressIndex(@Body param: Params<ParamsGetAddressIndex>): BaseResult<ResultGetAddressIndex>

    @POST("v1/withdraw/importAddress")
    suspend fun submitImportAddress(@Body param: Params<ParamsAddress>): BaseResult<SubmitImportAddressResult>

    @POST("v1/withdraw/trxResource")
    suspend fun getTrxAddressResource(@Body param: Params<ParamsGetTrxAddressRes>): BaseResult<ResultTrxAddressRes>

    @POST("v1/withdraw/trxEnergyConsumption")
    suspend fun getTrxEnergyBurn(@Body param: Params<ParamsGetTrc20EnergyBurn>): BaseResult<ResultTrc20TradeEnergy>

    @POST("v1/withdraw/createNonceAccount")
    suspend fun createNonceAccount(@Body param: Params<ParamsCreateNonceAccount>): BaseResult<TranscationResult>

    //authorization
    @POST("v1/withdraw/authorization")
    suspend fun authorization(@Body param: Params<ParamsAuth>): BaseResult<MerchantInfo>

    //getAuthCode
    @POST("v1/withdraw/getAuthCode")
    suspend fun getAuthCode(@Body param: Params<ParamsGetAuthCode>): BaseResult<AuthCode>

    @POST("v1/withdraw/getCosmosAccountInfo")
    suspend fun getCosmosAccountInfo(@Body param: Params<ParamsGetCosmosAccountInfo>): BaseResult<ResultGetCosmosAccountInfo>

    @POST("v1/withdraw/cosmosEstimateGas")
    suspend fun cosmosEstimateGas(@Body param: Params<ParamsCosmosEstimateGas>): BaseResult<ResultCosmosEstimateGas>

    @POST("v1/withdraw/getCosmosChainId")
    suspend fun getCosmosChainId(@Body param: Params<ParamsGetCosmosChainId>): BaseResult<ResultGetCosmosChainId>


    @POST("v1/withdraw/eosAccount")
    suspend fun getEosAccount(@Body param: Params<ParamsGetEosAccount>): BaseResult<EosAccount>

    @POST("v1/withdraw/eosResourceConfig")
    suspend fun getEosAccountResLimitSetting(@Body param: Params<ParamsGetEosConfig>): BaseResult<EosResLimit>

    @POST("v1/withdraw/eosResource")
    suspend fun getEosAccountRes(@Body param: Params<ParamsGetEosAccountRes>): BaseResult<EosAccountRes>

    @POST("v1/withdraw/eosDelegatebw")
    suspend fun sendEosDelegateTx(@Body param: Params<ParamsEosDelegate>): BaseResult<TranscationResult>

    /**
     * The payload is a bare Int rather than a result object.
     */
    @POST("v1/withdraw/txStatus")
    suspend fun getTxStatus(@Body param: Params<ParamsTxStatus>): BaseResult<Int>

    @POST("v1/withdraw/pushData")
    suspend fun submitLocalAddress(@Body param: Params<ParamsAddress>): BaseResult<Any>

    /**
     * Reuses ParamsEosDelegate, the request type of sendEosDelegateTx, for a TRX freeze call.
     */
    @POST("v1/withdraw/trxFreezeBalance")
    suspend fun trxFreezeBalance(@Body param: Params<ParamsEosDelegate>): BaseResult<TranscationResult>

    @POST("v1/withdraw/trxDelegate")
    suspend fun sendTrxDelegate(@Body param: Params<ParamsTrxDelegateRes>): BaseResult<TranscationResult>


    @POST("v1/withdraw/feeMode")
    suspend fun getFeeMode(@Body param: Params<ParamsFeeMode>): BaseResult<ResultFeeMode>

    @POST("v1/withdraw/unDelegateResource")
    suspend fun reclaimResource(@Body param: Params<ParamsReclaimResource>): BaseResult<Any>

    @POST("v1/withdraw/getAdaLastSlotNo")
    suspend fun getAdaLastSlotNo(@Body param: Params<Any>): BaseResult<AdaSlotNo>

    /**
     * This call, getJettonWalletAddress and getJettonForwardAmount return their payload as a plain
     * String for the caller to convert.
     */
    @POST("v1/withdraw/getLuncTax")
    suspend fun getLuncTax(@Body param: Params<Any>): BaseResult<String>

    @POST("v1/withdraw/eosPkChange")
    suspend fun eosPkChange(@Body param: Params<ParamsEosChangePk>): BaseResult<Any>

    @POST("v1/withdraw/getTonJettonAddress")
    suspend fun getJettonWalletAddress(@Body param: Params<ParamsGetJettonWalletAddress>): BaseResult<String>

    @POST("v1/withdraw/getForwardTon")
    suspend fun getJettonForwardAmount(@Body param: Params<Any>): BaseResult<String>

    @POST("v1/withdraw/restoreFinish")
    suspend fun restoreFinish(@Body param: Params<ParamsGetEosConfig>): BaseResult<Any>

    @POST("v1/withdraw/getPrioritizationFees")
    suspend fun getSolComputeBudget(@Body param: Params<ParamsGetSolComputeBudget>): BaseResult<ResultGetSolComputeBudget>

    @POST("v1/withdraw/trxAccountIsActive")
    suspend fun isAccountActived(@Body param: Params<ParamsGetTrxAddressRes>): BaseResult<ResultIsAccountActived>

    @POST("v1/withdraw/getXlmAccountId")
    suspend fun getXlmAccountId(@Body param: Params<ParamsGetXlmAccountId>): BaseResult<ResultGetXlmAccountId>

    @POST("v1/withdraw/getXrpLedger")
    suspend fun getXrpLedger(@Body param: Params<ParamsGetUnspent>): BaseResult<XrpLedgerResult>

    @POST("v1/withdraw/filEstimateGas")
    suspend fun filEstimateGas(@Body param: Params<ParamsFilEstimateGas>): BaseResult<ResultFilEstimateGas>

    @POST("v1/withdraw/verifyMsg")
    suspend fun verifyWallet(@Body param: Params<ParamsVerifyWallet>): BaseResult<ResultVerifyWallet>

    @POST("v1/withdraw/getNearAccountInfo")
    suspend fun getNearAccountInfo(@Body param: Params<ParamsGetNearAccountInfo>): BaseResult<ResultNearAccountInfo>

    @POST("v1/withdraw/adaFee")
    suspend fun getAdaFee(@Body param: Params<Any>): BaseResult<ResultGetAdaFee>

    @POST("v1/withdraw/trxChainParam")
    suspend fun getTrxFeeOptions(@Body param: Params<Any>): BaseResult<ResultTrxFeeOptions>

    /**
     * getL1Fee and opGetL1Fee share request and result types and differ only in path, so calling
     * the matching method chooses the route.
     */
    @POST("v1/withdraw/getL1Fee")
    suspend fun getL1Fee(@Body param: Params<ParamsGetL1Fee>): BaseResult<ResultGetL1Fee>

    /**
     * The epoch adjustment arrives as a Long payload. xymGetGenerationHash returns its hash as a
     * String.
     */
    @POST("v1/withdraw/xymGetEpochAdjustment")
    suspend fun xymGetEpochAdjustment(@Body param: Params<Any>): BaseResult<Long>

    @POST("v1/withdraw/xymGetGenerationHash")
    suspend fun xymGetGenerationHash(@Body param: Params<Any>): BaseResult<String>

    @POST("v1/withdraw/getSolTokenAccounts")
    suspend fun getSolTokenAccounts(@Body param: Params<ParamsGetSolTokenAccounts>): BaseResult<List<SolTokenAccount>>

    @POST("v1/withdraw/trxStakeVersion")
    suspend fun trxStakeVersion(@Body param: Params<Any>): BaseResult<ResultTrxStakeVersion>

    @POST("v1/withdraw/nftBalance")
    suspend fun getNftBalance(@Body param: Params<ParamsGetNftBalance>): BaseResult<Balance>

    @POST("v1/withdraw/getSolRecentBlockHash")
    suspend fun getSolRecentBlockHash(@Body param: Params<ParamsGetSolRecentBlockHash>): BaseResult<ResultSolRecentBlock>

    @POST("v1/withdraw/getSolNonce")
    suspend fun getSolNonce(@Body param: Params<ParamsGetSolNonce>): BaseResult<ResultGetSolNonce>

    @POST("v1/withdraw/getSolNonceAccount")
    suspend fun getSolNonceAccount(@Body param: Params<ParamsGetSolNonceAccounts>): BaseResult<ResultGetSolNonceAccountList>


    /**
     * Uploads a DeviceLog wrapped in Params, and the result payload is typed only as Any.
     */
    @POST("v1/withdraw/pushLog")
    suspend fun pushLog(@Body param: Params<DeviceLog>): BaseResult<Any>

    @POST("v1/withdraw/opGetL1Fee")
    suspend fun opGetL1Fee(@Body param: Params<ParamsGetL1Fee>): BaseResult<ResultGetL1Fee>

    /**
     * Both URLs are mutable vars, so any code may reassign them at runtime. HTTP_BASE_URL ends
     * with a slash, which Retrofit requires of a base URL. With it, a relative path such as
     * v1/withdraw/getNonce appends under /app/api/.
     */
    companion object {
        
        var HTTP_BASE_URL = "http://203.0.113.4:8602/app/api/"

        var SOCKET_BASE_URL = "ws://203.0.113.4:8603/websocket/"
    }
}
