/*
 * Assembles the transaction-building pipeline for TRC20 token transfers by chaining handlers,
 * passed to the builder in the order they appear in init. It reuses the TRX handlers and adds a
 * token-specific amount check and a signing step chosen by wallet type. The amount check looks at
 * token balance, account activation, memo fee, bandwidth and energy, and rejects a transaction by
 * returning false or by throwing. Normal wallets sign locally with the source address's private
 * key. Shard wallets store only the serialized parameters and sign nothing.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.AccountNotActivatedException
import com.dortara.common.exception.BandwidthNotEnoughException
import com.dortara.common.exception.EnergySpentGetFailedException
import com.dortara.common.linfo
import com.dortara.common.net.ReferenceInfo
import com.dortara.common.net.ResultTrxFeeOptions
import com.dortara.common.serverTime
import com.dortara.common.services.FeeService
import com.dortara.common.services.transaction.TrxBalanceChecker
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson

import java.math.BigDecimal

import wallet.exception.WalletSdkException
import wallet.proxy.libobj.Block
import wallet.proxy.libobj.Trc20TxParams

open class Trc20BuildTransaction(walletApplication: AbsWalletApplication) :
    TrxBuildTransaction(walletApplication) {

    /**
     * Unlike the parent, this never produces hexStr or sets transactionTime. It only stores the
     * JSON of the built parameters in txParams and always reports success.
     */
    private class Trc20ShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        Trc20SignTransactionHandler(walletApplication) {
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            transaction.txParams = txParams.toJson()
            return true
        }
    }

    private open class Trc20SignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {

        @Throws(InterruptedException::class, WalletSdkException::class)
        override suspend fun doWork(currency: String, input: Collection<Transaction>) {
            for (transaction in input) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        @Throws(InterruptedException::class, WalletSdkException::class)
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            // A missing private key aborts the whole doWork loop with a plain Exception, so the
            // remaining transactions in the input are not signed either.
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"),
                txParams, walletApplication.isDebug
            )
            // The time is stamped only after signing succeeds, and resource and fee accounting
            // happens last.
            transaction.transactionTime = serverTime()
            TrxBalanceChecker.outFeeAndResource(transaction, walletApplication)
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): Trc20TxParams {
            // extraData must hold ReferenceInfo JSON, because the block id, number and timestamp
            // it carries become the reference block of the transaction.
            val referenceInfo = Gson().fromJson(transaction.extraData, ReferenceInfo::class.java)
            // The expiration is the reference block timestamp plus 36,000,000 ms, which is ten
            // hours. For example, a timestamp of 1,000,000 gives an expiration of 37,000,000.
            return Trc20TxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                transaction.feeDecimal,
                transaction.memo,
                transaction.sourceAddress!!,
                31,
                Block(
                    referenceInfo.blockId,
                    referenceInfo.blockNumber,
                    referenceInfo.blockTimestamp
                ),
                transaction.flag!!, transaction.accuracy!!.toLong(),
                referenceInfo.blockTimestamp + 10 * 60 * 60 * 1000L,
            )
        }
    }

    class Trc20AmountCheckHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) :
        AmountCheckHandler(walletApplication, feeCalculator) {
        /**
         * Always passes. TRX fee coverage is judged inside checkAmount instead.
         */
        override suspend fun checkFeeAmount(transaction: Transaction): Boolean {

            return true
        }

        override suspend fun checkAmount(transaction: Transaction, minBalance: BigDecimal): Boolean {
            val checker = TrxBalanceChecker
            val isBalanceEnough = checker.checkTokenAmount(transaction, walletApplication)
            if (isBalanceEnough == false) {
                return false
            } else {
                // isActive has three outcomes: false throws AccountNotActivatedException, null
                // rejects quietly, and true goes on to the fee checks.
                val isActivated = checker.isActive(transaction.sourceAddress!!)
                if (isActivated == false) {
                    throw AccountNotActivatedException()
                } else if (isActivated == null) {
                    return false
                }
            }

            //if there has memo data. need to check trx amount
            val memo = transaction.memo
            if (!memo.isNullOrEmpty()) {
                val memoFee = FeeService.getTrxFeeOptions()?.memoFee
                // If the fee options or their memoFee are unavailable, one TRX is required as the
                // memo fee.
                val memoFeeBigDecimal =(if ( memoFee!=null) BigDecimal(memoFee) else (BigDecimal.ONE))
                val enough = TrxBalanceChecker.checkTrxBalance(transaction.sourceAddress!!, memoFeeBigDecimal, walletApplication)
                if (!enough) {
                    linfo(TAG, "下发带备注,主币余额不足")
                    return false
                }
            }

            // A type 0 transaction with trxExtData takes the resource path. Bandwidth and energy
            // decide the result, and the outcome of the TRX fee balance plays no part.
            if (transaction.type != null && transaction.type == 0 && !transaction.trxExtData.isNullOrEmpty()) {
                val hasEnoughBandwidth = checker.checkTxNeedBandwidth(transaction)
                linfo(TAG, "check bandwidth $hasEnoughBandwidth")
                // false means the bandwidth is known to be insufficient and the transaction is
                // rejected. null means it could not be determined, and that is raised as an
                // exception.
                if (hasEnoughBandwidth == false) {
                    return false
                } else if (hasEnoughBandwidth == null) {
                    throw BandwidthNotEnoughException()
                }

                if (!memo.isNullOrEmpty()) {
                    val memoFee = FeeService.getTrxFeeOptions()?.memoFee
                    val memoFeeBigDecimal =(if ( memoFee!=null) BigDecimal(memoFee) else (BigDecimal.ONE))
                    val hasEnoughMemo = checker.checkTrxBalance(transaction.sourceAddress!!, memoFeeBigDecimal, walletApplication)
                    if (!hasEnoughMemo) {
                        linfo(TAG, "check memo $hasEnoughMemo")
                        return false
                    }
                }

                // The energy check gives the final verdict. null means the energy spend could not
                // be fetched, and the whole check fails with an exception instead of a rejection.
                val enoughTrx = checker.checkEnergyBalance(transaction, walletApplication)
                if (enoughTrx == null) {
                    throw EnergySpentGetFailedException()
                }

                return enoughTrx
            } else {

                // Enough TRX to cover feeDecimal accepts the transfer at once. Only when TRX falls
                // short do bandwidth and energy decide.
                val hasEnoughTrx = checker.checkTrxBalance(transaction.sourceAddress!!, transaction.feeDecimal, walletApplication)
                linfo(TAG, "check TRX balance: $hasEnoughTrx")
                if (hasEnoughTrx) {
                    return true
                }

                val hasEnoughBandwidth = checker.checkTxNeedBandwidth(transaction)
                linfo(TAG, "check bandwidth: $hasEnoughBandwidth")
                if (hasEnoughBandwidth == false) {
                    return false
                } else if (hasEnoughBandwidth == null) {
                    throw BandwidthNotEnoughException()
                }

                val enoughTrx = checker.checkEnergyBalance(transaction, walletApplication)
                if (enoughTrx == null) {
                    throw EnergySpentGetFailedException()
                }

                return enoughTrx
            }
        }
    }

    override fun init(): TransactionHandler {
        // TRX balance-cache reset and broadcast handlers are reused unchanged. Token-specific
        // behaviour enters only through the amount check and the signing handler.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(TrxResetBalanceCacheHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(Trc20AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        // The shard setting is read each time this is called, so the choice follows the current
        // local config.
        return if (walletApplication.localConfigService.isShardWallet)
            Trc20ShardSignTransactionHandler(walletApplication)
        else
            Trc20SignTransactionHandler(walletApplication)
    }
}
