/*
 * Builds SPL token transfers on Solana by extending the SOL builder with its own handler chain and
 * signer. Transactions pass through the chain built in init: broadcast, fetch of waiting
 * transactions, validation, fee and grouping steps, balance and dust checks, token-account checks,
 * a recent block hash lookup, signing, then saving. Token-account lookups go through a shared
 * companion cache keyed on address and flag, so the check handler and the signer usually reuse one
 * RPC result. The signer depends on the wallet mode: a private-key signer, or a shard variant that
 * stores serialized parameters instead of a signed hex.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetSolRecentBlockHash
import com.dortara.common.net.ParamsGetSolTokenAccounts
import com.dortara.common.utils.bip44.GoCoinHelper
import com.github.benmanes.caffeine.cache.Caffeine
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import wallet.proxy.libobj.SplTokenAccount
import wallet.proxy.libobj.SplTxParams
import wallet.proxy.libobj.TxParams

open class SplBuildTransaction(walletApplication: AbsWalletApplication) : SolBuildTransaction(walletApplication) {

    /**
     * Shard wallets get SplShardSignTransaction, which keeps the built parameters as JSON and does
     * not sign. Other wallets sign locally with the address private key.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
            return if (walletApplication.localConfigService.isShardWallet) {
                SplShardSignTransaction(walletApplication)
            } else {
                SplSignTransactionHandler(walletApplication)
            }
        }

    companion object {
        /**
         * Maps an (address, flag) pair to its token account. Each entry expires 30 seconds after
         * it is written. An empty string is cached too, meaning the lookup succeeded but found no
         * account.
         */
        private val splTokenAccountCache = Caffeine.newBuilder()
            .expireAfterWrite(30000, TimeUnit.MILLISECONDS)
            .build<Pair<String, String>, String>()

        /**
         * Returns the cached value when present, otherwise asks the RPC. On success it caches and
         * returns the first account, or "" when the list is empty. On failure it returns null and
         * caches nothing, so the next call retries. Callers treat null as a failed lookup and ""
         * as a missing account.
         */
        suspend fun getTokenAccount(address: String, flag: String): String? {

            val key = Pair(address, flag)
            splTokenAccountCache.getIfPresent(key)?.apply {
                return this
            }

            val res = ApiService.rpc.getSolTokenAccounts(
                Params(
                    ParamsGetSolTokenAccounts(
                        address,
                        flag
                    )
                )
            )

            return if (res.success) {
                val tokenAccount = res.data.firstOrNull()?.tokenAccount ?: ""
                splTokenAccountCache.put(key, tokenAccount)
                tokenAccount
            } else {
                null
            }
        }
    }

    /**
     * Order matters here. The block hash handler must run before signing because getTxParams reads
     * extraData with a non-null assertion. The token-account check also runs first, so the
     * signer's lookups usually hit the cache.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(GetWaitingBuildTxHandler(walletApplication)) //1 Get creating transaction
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication)) //3 Check fees,set token fees
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))
            .next(GroupByFlagHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication)) //4 Check balance
            .next(AmountCheckHandler(walletApplication, feeCalculator)) //5 Check dust
            .next(CheckTokenAccountHandler(walletApplication))
            .next(GetSolBlockHashHandler(walletApplication))
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    private class GetSolBlockHashHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {

        /**
         * Transactions are forwarded one at a time. One whose block hash lookup fails is skipped
         * without an error log and never reaches the signer.
         */
        override suspend fun doWork(coinType: String, txList: Collection<Transaction>) {

            for (transaction in txList) {
                val blockHash = getExtraData(transaction) ?: continue
                // The hash stored in extraData is what getTxParams passes into SplTxParams.
                transaction.extraData = blockHash
                nextHandler?.handleTx(coinType, listOf(transaction))
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String? {
            return ApiService.rpc.getSolRecentBlockHash(
                Params(ParamsGetSolRecentBlockHash(transaction.currency!!))
            ).run {
                // Returns null whenever the RPC reports failure, whatever data it carries.
                if (success) data.blockHash else null
            }
        }
    }

    class CheckTokenAccountHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication) {

        /**
         * Error codes used here: 20 means the source account lookup failed or found nothing, 21
         * means the receiver lookup failed, and 29 means a creation of the receiver's account is
         * still pending locally.
         */
        override suspend fun doWork(coinType: String, txList: Collection<Transaction>) {

            for (transaction in txList) {
                val sourceTokenAccount = runBlocking {
                    getTokenAccount(transaction.sourceAddress!!, transaction.flag!!)
                }
                if (sourceTokenAccount.isNullOrEmpty()) {
                    updateErrorLog("20", transaction)
                    linfo(TAG, "获取出币地址代币账号失败")
                    continue
                }

                val receiveTokenAccount =
                    getTokenAccount(transaction.targetAddress, transaction.flag!!)
                // An empty receiver account does not stop the transfer. Only a failed lookup
                // (null) does.
                if (receiveTokenAccount == null) {
                    updateErrorLog("21", transaction)
                    linfo(TAG, "获取接收地址代币账号失败")
                    continue
                }

                // Example: if the receiver has no account (""), accelerate is false and
                // recordService reports a local create-account transaction for that address and
                // flag, the transfer gets code 29 and is skipped. With accelerate true, this check
                // is bypassed.
                if (receiveTokenAccount.isEmpty() && !transaction.accelerate) {
                    if (walletApplication.recordService.hasLocalCreateSplAccountTx(
                            transaction.targetAddress,
                            transaction.flag!!
                        )
                    ) {
                        updateErrorLog(
                            "29", transaction,
                        )

                        linfo(TAG, "有未完成的代币账号创建任务")
                        continue
                    }
                }

                nextHandler?.handleTx(coinType, listOf(transaction))
            }
        }
    }

    open class SplSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {

        /**
         * A false result means getTxParams has already logged its own error code. Any thrown
         * exception is logged and recorded as code 5.
         */
        override suspend fun doWork(coinType: String, txList: Collection<Transaction>) {
            for (transaction in txList) {
                try {
                    if (signTransaction(transaction)) {
                        nextHandler?.handleTx(coinType, listOf(transaction))
                    }
                } catch (e: Exception) {
                    lwarn(TAG, e.stackTraceToString())
                    updateErrorLog("5", transaction) //签名错误,交易构建失败
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction) ?: return false
            val currency = transaction.currency!!
            // A missing key throws, so doWork records it as code 5 instead of dropping the
            // transaction silently.
            val privateKey = walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                ?: throw Exception("Get private key failed")
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                currency,
                privateKey,
                txParams,
                walletApplication.isDebug
            )
            // Records the time of signing from the server clock, not the device clock.
            transaction.transactionTime = serverTime()
            return true
        }

        /**
         * Repeats the account checks from CheckTokenAccountHandler with the same error codes.
         * Within the 30-second cache window both lookups normally come from the cache.
         */
        override suspend fun getTxParams(transaction: Transaction): TxParams? {


            val sourceTokenAccount = runBlocking {
                getTokenAccount(transaction.sourceAddress!!, transaction.flag!!)
            }

            if (sourceTokenAccount.isNullOrEmpty()) {
                updateErrorLog("20", transaction)
                linfo(TAG, "获取出币地址代币账号失败")
                return null
            }

            val receiveTokenAccount =
                getTokenAccount(transaction.targetAddress, transaction.flag!!)

            if (receiveTokenAccount == null) {
                updateErrorLog("21", transaction)
                linfo(TAG, "获取接收地址代币账号失败")
                return null
            }

            // The nonce account comes from the JSON in trxExtData when present. Otherwise an empty
            // string is passed.
            val sourceNonceAccount = if (!transaction.trxExtData.isNullOrEmpty()) {
                val trxExtraData =
                    gson.fromJson(transaction.trxExtData, SolTrxExtraData::class.java)
                trxExtraData.sourceNonceAccount
            } else {
                ""
            }

            val integratorId = walletApplication.deviceId!!
            // The compute budget is derived from the transaction, with the device id used as
            // integrator id.
            val computeBudget = getComputeBudget(transaction, integratorId)
            // The source token account is listed once, carrying the full transfer amount. The
            // receiver account may be "" at this point.
            return SplTxParams(
                transaction.sourceAddress!!,
                transaction.targetAddress,
                receiveTokenAccount,
                transaction.amountDecimal,
                transaction.feeDecimal,
                transaction.memo,
                transaction.extraData!!,
                transaction.flag!!,
                listOf(
                    SplTokenAccount(
                        sourceTokenAccount,
                        transaction.amountDecimal,
                        transaction.flag!!
                    )
                ),
                transaction.accuracy!!.toLong(),
                sourceNonceAccount,
                computeUnitLimit = computeBudget.computeUnitLimit,
                computeUnitPrice = computeBudget.computeUnitPrice
            )
        }
    }

    class SplShardSignTransaction(walletApplication: AbsWalletApplication) :
        SplSignTransactionHandler(walletApplication) {

        /**
         * Builds the same parameters but reads no private key and sets no hexStr. It stores them
         * as JSON in txParams and returns true, so SaveTransactionHandler still receives the
         * transaction.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction) ?: return false
            transaction.txParams = txParams.toJson()
            return true
        }
    }

}
