/*
 * Builds Stellar (XLM) transactions through a chain of handlers, each of which passes surviving
 * transactions to its nextHandler. After the earlier chain steps, XlmAmountCheckHandler forwards
 * transactions one at a time, GetXlmSequenceNumHandler writes a sequence number into extraData,
 * and a sign handler either signs the transaction or, for shard wallets, stores its parameters as
 * JSON. extraData is the shared state between the sequence and sign steps, because getTxParams
 * parses it back as a Long. Fees are converted from base units by the currency's decimal count.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetXlmAccountId
import com.dortara.common.net.ResultGetXlmAccountId
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper

import java.math.BigDecimal

import wallet.proxy.libobj.StellarTxParams

open class XlmBuildTransaction(walletApplication: AbsWalletApplication) :
    BaseBuildTransaction(walletApplication) {
    /**
     * Each access creates a new XlmFeeCalculator; init hands one to XlmAmountCheckHandler.
     */
    override val feeCalculator: FeeCalculator get() {
        return XlmFeeCalculator(walletApplication)
    }

    override fun init(): TransactionHandler {
        // The sequence step is placed before signing because getTxParams throws when extraData
        // holds no sequence.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            // 计算手续费
            .next(FeeHandler(walletApplication))
            // 按地址分组
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            // 检查可用余额是否大于 XLM 最小余额，否则不处理
            .next(XlmAmountCheckHandler(walletApplication, feeCalculator))
            // 获取 XLM 序列号数据
            .next(getExtraDataHandler())
            // 签名
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetXlmSequenceNumHandler(walletApplication)
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        // Shard wallets get XlmShardSignTransactionHandler, which inherits getTxParams but
        // produces JSON parameters instead of a signed hexStr.
        return if (walletApplication.localConfigService.isShardWallet) {
            XlmShardSignTransactionHandler(walletApplication)
        } else {
            XlmSignTransactionHandler(walletApplication)
        }
    }

    class XlmAmountCheckHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) : AmountCheckHandler(walletApplication, feeCalculator) {
        /**
         * One whole XLM, passed to checkAmount for every transaction.
         */
        private val XLM_MIN_BALANCE = BigDecimal.ONE
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Sorting ascending means smaller amounts are checked first; for amounts 5, 2 and 9
            // the order becomes 2, 5, 9.
            val list = transactions.sortedBy { it.amountDecimal }
            var tx: Transaction? = null
            try {
                // 遍历交易，检查可用余额是否大于最小余额
                for (transaction in list) {
                    tx = transaction
                    // The first failure stops the loop, so larger transactions after it are never
                    // checked or forwarded; if 5 fails in the example, 9 is left alone.
                    if (!checkAmount(transaction, XLM_MIN_BALANCE)) return
                    // check通过，自动处理交易
                    nextHandler?.handleTx(currency, mutableListOf(transaction))
                }
            } catch (e: Exception) {
                lwarn(TAG, e.stackTraceToString())
                // The try also wraps the downstream handleTx call, so an exception propagated from
                // later handlers lands here too; the current transaction and every later one in
                // sorted order are handed on.
                handleCheckAmountException(
                    e,
                    list.toMutableList().subList(list.indexOf(tx!!), list.size)
                )
            }
        }
    }


    private class XlmFeeCalculator(private val walletApplication: AbsWalletApplication) :
        FeeCalculator() {
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val currency = transaction.currency!!
            val deviceId = walletApplication.deviceId!!
            val currencyDecimal = CurrencyUtils.getCurrencyDecimal(currency, deviceId)
            // Converts base units to whole units; with 7 decimals a fee of 100 becomes 100 / 10^7
            // = 0.00001, and the division always terminates since the divisor is a power of ten.
            return transaction.feeDecimal.divide(BigDecimal.TEN.pow(currencyDecimal))
        }
    }

    private class GetXlmSequenceNumHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                val extraData = getExtraData(transaction)
                // A transaction with no sequence is dropped silently rather than forwarded.
                if (extraData.isNotEmpty()) {
                    transaction.extraData = extraData
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String {
            // An existing non-empty extraData is reused, so no new nonce is fetched for it.
            transaction.extraData?.let { if (it.isNotEmpty()) return it }
            val recordService = walletApplication.recordService
            val nonce = recordService.getNonce(transaction.currency!!, transaction)
            // A null nonce yields an empty string, which doWork treats as a skip.
            return nonce?.toString() ?: ""
        }
    }


    open class XlmSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun getTxParams(transaction: Transaction): StellarTxParams {
            // toLong throws NumberFormatException when extraData is not numeric, and an empty
            // string also fails there.
            var stellarSequence: Long? = transaction.extraData?.toLong()
            // True when the lookup returns no account id for the target, either null or empty; the
            // lookup itself throws when the RPC reports failure.
            val targetAddressIsExist = getXlmAccountId(transaction).isNullOrEmpty()

            if (stellarSequence == null) {
                throw Exception("stellarSequence cannot be null")
            }

            return StellarTxParams(
                transaction.amountDecimal,
                transaction.feeDecimal,
                transaction.memo,
                transaction.sourceAddress!!,
                transaction.targetAddress,
                targetAddressIsExist,
                stellarSequence,
                3600
            )
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {

            val txParams = getTxParams(transaction)

            // A missing private key throws before anything is written to the transaction, so
            // hexStr and transactionTime stay unchanged.
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"),
                txParams,
                walletApplication.isDebug
            )
            transaction.transactionTime = serverTime()
            // Returns true whenever nothing threw; failures surface only as exceptions out of
            // doWork.
            return true
        }

        private suspend fun getXlmAccountId(transaction: Transaction): String? {
            val response = ApiService.rpc.getXlmAccountId(
                Params(
                    ParamsGetXlmAccountId(transaction.targetAddress)
                )
            )
            if (!response.success) throw Exception("Failed to get XlmCreateAccount param")
            val result = response.data as ResultGetXlmAccountId
            return result.accountId
        }
    }

    class XlmShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        XlmSignTransactionHandler(walletApplication) {
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            // No key is used and hexStr and transactionTime are not set; only the serialized
            // parameters are stored.
            transaction.txParams = getTxParams(transaction).toJson()
            return true
        }
    }
}
