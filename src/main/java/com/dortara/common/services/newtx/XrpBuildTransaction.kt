/*
 * Builds and signs XRP payment transactions by passing them through a chain of handlers assembled
 * in init(). The XRP-specific handlers here do the amount check, fetch ledger data and sign. The
 * ledger handler stores the account sequence and ledger index as JSON in transaction.extraData,
 * and the signing handlers read that JSON back, so the ledger step must run before signing. Each
 * of these handlers forwards transactions to nextHandler one at a time, and drops or stops at a
 * transaction it cannot process.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetUnspent
import com.dortara.common.net.XrpLedgerResult
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import java.math.BigDecimal
import wallet.proxy.libobj.XrpTxParams

open class XrpBuildTransaction(
    override val walletApplication: AbsWalletApplication
) : BaseBuildTransaction(walletApplication) {

    override fun init(): TransactionHandler {
        // Handlers are registered in this order, and the overrides below supply the ledger-data
        // and signing steps.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))//广播交易
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))//设置交易费用
            .next(GroupByAddressHandler(walletApplication))//按地址进行分组
            .next(CalculateAvailableBalanceHandler(walletApplication))//检查余额是否足够
            .next(XrpAmountCheckHandler(walletApplication,feeCalculator))
            .next(getExtraDataHandler())//处理接口请求获取需要的数据
            .next(getCurrencySignHandler())//进行交易签名
            .next(SaveTransactionHandler(walletApplication))//保存交易
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetXrpLedgerInfoHandler(walletApplication)
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        // Shard wallets get a handler that only records the unsigned parameters; other wallets
        // sign locally with the source address's private key.
        if (walletApplication.localConfigService.isShardWallet) {
            return XrpShardSignTransactionHandler(walletApplication)
        } else {
            return XrpSignTransactionHandler(walletApplication)
        }
    }

    private class XrpShardSignTransactionHandler (walletApplication: AbsWalletApplication) : XrpSignTransactionHandler(walletApplication) {

        /**
         * No private key is used here: the parameters are saved as JSON in txParams, and hexStr
         * and transactionTime are left unset.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            transaction.txParams = getTxParams(transaction).toJson()
            return true
        }
    }
    private open class XrpSignTransactionHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication),
        SignTransactionInterface {

        /**
         * signTransaction currently returns true or throws, so a missing private key ends the loop
         * and the remaining transactions are not forwarded.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                val result = signTransaction(transaction)
                if (!result) {
                    continue
                }
                nextHandler?.handleTx(currency, listOf(transaction))
            }

        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {

            val params = getTxParams(transaction)
            // Signing needs the private key of sourceAddress; a null key throws instead of
            // producing an empty signature.
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?:  throw Exception("Get private key failed"),
                params,walletApplication.isDebug
            )
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): XrpTxParams {
            // extraData must hold the JSON written by GetXrpLedgerInfoHandler; this is the
            // ordering dependency on that handler.
            val ledgerResult: XrpLedgerResult = Gson().fromJson(transaction.extraData, XrpLedgerResult::class.java)
            // types 31 and 32 carry a flag and transaction type 2
            val params = if (transaction.type == 31 || transaction.type == 32) {
                // Type 31 gets flag 0x00010000 and type 32 gets 0x00020000, and both also pass 2
                // as the last constructor argument; all other types use flag 0.
                val flag = if (transaction.type == 31) 0x00010000L else 0x00020000L
                XrpTxParams(
                    transaction.targetAddress,
                    transaction.amountDecimal,
                    transaction.feeDecimal,
                    transaction.memo,
                    transaction.sourceAddress!!,
                    flag,
                    ledgerResult.sequence.toLong(),
                    ledgerResult.lastLedgerSequence.toLong() + 200L,
                    2
                )
            } else {
                XrpTxParams(
                    transaction.targetAddress,
                    transaction.amountDecimal,
                    transaction.feeDecimal,
                    transaction.memo,
                    transaction.sourceAddress!!,
                    0L,
                    ledgerResult.sequence.toLong(),
                    ledgerResult.lastLedgerSequence.toLong() + 200L
                )
            }
            return params
        }
    }
    class XrpAmountCheckHandler(walletApplication: AbsWalletApplication, feeCalculator: FeeCalculator) : AmountCheckHandler(walletApplication,feeCalculator) {

        /**
         * The check is asked to keep one XRP unspent as a minimum balance.
         */
        private val XRP_MIN_BALANCE = BigDecimal.ONE

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Sorting ascending means smaller payments are checked and forwarded first. For
            // amounts 5, 1 and 3, the order is 1, 3, 5, and a failed check on 3 returns before 5
            // is tried.
            val sortedTransactions = transactions.sortedBy { it.amountDecimal }
            lateinit var current: Transaction
            try {
                for (transaction in sortedTransactions) {
                    current = transaction
                    if (!checkAmount(transaction,XRP_MIN_BALANCE)) {
                        return
                    }
                    nextHandler?.handleTx(currency, mutableListOf(transaction))
                }
            }  catch (e: Exception) {
                lwarn(TAG,e.stackTraceToString())
                // The exception handler receives the failing transaction plus all larger ones. If
                // 3 throws, it gets [3, 5], while 1 has already been forwarded.
                handleCheckAmountException(e, sortedTransactions.toMutableList().subList(sortedTransactions.indexOf(current),sortedTransactions.size))
            }


        }
    }

    private class GetXrpLedgerInfoHandler(
        walletApplication: AbsWalletApplication
    ) : TransactionHandler(walletApplication), GetExtraDataInterface {

        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                val extraData = getExtraData(transaction)
                // A null or empty result drops the transaction silently, so it never reaches
                // signing or saving.
                if (!extraData.isNullOrEmpty()) {
                    transaction.extraData = extraData
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String? {
            // This lookup runs outside the try, so its exceptions propagate instead of yielding
            // null.
            val unspentExtra = walletApplication.recordService.getXrpLastSequence(transaction.sourceAddress!!)
            try {
                val params = Params(
                    ParamsGetUnspent(
                        transaction.sourceAddress!!,
                        transaction.currency!!
                    )
                )
                val result = ApiService.rpc.getXrpLedger(params)
                if (result.success) {
                    val unspent = result.data
                    // A positive locally recorded sequence overrides the server's. A stored 57
                    // replaces whatever the server returned, while 0 keeps the server value.
                    unspent.sequence = if (unspentExtra > 0L) unspentExtra else unspent.sequence
                    return unspent.toJson()
                }
            } catch ( e: Exception) {
                // Network or parsing failures become null, which doWork treats as "skip this
                // transaction".
                lwarn("GetXrpLedgerInfoHandler", e.stackTraceToString())
                return null
            }

            return null
        }

    }
}
