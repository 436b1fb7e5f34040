/*
 * Builds TON transfers through a chain of transaction handlers that `init` links in the listed
 * order: broadcast, validation, fee, grouping by address, available balance, amount check, TON
 * signing and saving. The TON-specific steps fetch the sender's account info over RPC and accept
 * it only when its status is 1 or 2. The accepted info is kept as JSON in the transaction's
 * extraData. Signing reads seqno and status from that JSON and builds TonTxParams that expire five
 * minutes after server time. It then signs with the source address's private key and forwards each
 * signed transaction on its own.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.exception.AccountNotActivatedException
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetTonAccountInfo
import com.dortara.common.net.ResultGetTonAccountInfo
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.runBlocking
import wallet.proxy.libobj.TonTxParams
import wallet.proxy.libobj.TxParams

open class TonBuildTransaction(walletApplication: AbsWalletApplication) :
    BaseBuildTransaction(walletApplication) {

    class GetTonAccountInfoHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {
        /**
         * Each transaction goes forward alone. If no account info is returned, the transaction is
         * dropped without an error log. An unactivated account gets error code "31" through
         * updateErrorLog, and the loop still carries on with the rest of the batch.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                val extraData: String?
                try {
                    extraData = getExtraData(transaction)
                } catch (e: AccountNotActivatedException) {
                    lwarn(TAG, e.stackTraceToString())
                    // 未完成激活的操作
                    updateErrorLog("31", transaction)
                    continue
                }
                if (extraData != null) {
                    transaction.extraData = extraData
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * A non-empty extraData is returned as is, so a transaction that already has it skips the
         * RPC call. Otherwise a network exception or an unsuccessful result yields null. A
         * successful result whose status is not 1 or 2 throws AccountNotActivatedException.
         */
        override suspend fun getExtraData(transaction: Transaction): String? {
            val newExtraData = transaction.extraData
            if (!newExtraData.isNullOrEmpty()) {
                return newExtraData
            }
            val result: BaseResult<*>
            try {
                // The !! unwraps sit inside the try, so a null deviceId or sourceAddress raises a
                // NullPointerException that the catch below turns into a null return.
                result = ApiService.rpc.getTonAccountInfo(
                    Params(
                        ParamsGetTonAccountInfo(
                            walletApplication.deviceId!!,
                            transaction.sourceAddress!!
                        )
                    )
                )
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                return null
            }

            return if (result.success) {
                linfo(TAG, "${transaction.sourceAddress} 当前状态：${result.data}")
                val resultData: ResultGetTonAccountInfo =
                    result.data as ResultGetTonAccountInfo
                // For example, status 2 returns the result data as JSON, while status 0 throws.
                if (resultData.status == 1 || resultData.status == 2) {
                    result.data.toJson()
                } else {
                    throw AccountNotActivatedException("${transaction.sourceAddress} 账号未激活")
                }
            } else {
                lwarn(TAG, "获取${transaction.currency} account info 失败")
                null
            }
        }
    }

    private class TonSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        private val tonAccountInfoHandler: GetTonAccountInfoHandler
    ) : TransactionHandler(walletApplication), SignTransactionInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                // A missing private key or missing account info throws from signTransaction
                // instead of returning false. The exception leaves this loop, so later
                // transactions in the same batch are not signed.
                val success = signTransaction(transaction)
                if (success) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams: TxParams = getTxParams(transaction)

            // 签名
            val hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"),
                txParams,
                walletApplication.isDebug
            )
            // The signed hex and the signing time are stored on the transaction for the handlers
            // after this one.
            transaction.hexStr = hexStr
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): TxParams {
            // runBlocking inside this suspend function blocks the current thread until the lookup
            // finishes. A null result becomes a plain Exception, and an unactivated account throws
            // AccountNotActivatedException out of getExtraData.
            val accountInfoStr: String =
                runBlocking { tonAccountInfoHandler.getExtraData(transaction) }
                    ?: throw Exception("获取TON account info失败")
            val info: ResultGetTonAccountInfo =
                gson.fromJson(accountInfoStr, ResultGetTonAccountInfo::class.java)
            // A missing seqno falls back to 0.
            val seqno: Int = info.seqno?.toInt() ?: 0
            // Writing the JSON back means later steps see the same account info that was used to
            // build these parameters.
            transaction.extraData = accountInfoStr
            // The expiry is server time plus 300000 ms, so 1,000,000 gives 1,300,000. The boolean
            // is true only for status 2.
            return TonTxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                transaction.memo,
                serverTime() + 300000, // 5分钟后
                info.status == 2,
                seqno
            )
        }
    }

    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetTonAccountInfoHandler(walletApplication)
    }

    /**
     * The cast assumes getExtraDataHandler returns a GetTonAccountInfoHandler. A subclass that
     * overrides it with another handler type would fail here with a ClassCastException.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        val extraDataHandler = getExtraDataHandler()
        return TonSignTransactionHandler(
            walletApplication, extraDataHandler as GetTonAccountInfoHandler
        )
    }
}
