/*
 * Builds BRC-20 Bitcoin transfers by reusing the Bitcoin build pipeline with an inscription-status
 * gate, inscription-aware input selection and its own signing step. init assembles a chain of
 * handlers, and each one passes transactions on through nextHandler. Brc20GetUnspentHandler stores
 * the chosen inputs as JSON in tx.extraData, with the inscription input at index 0.
 * Brc20SignTransactionHandler then signs with data from getPreSignData, decodes the hex through
 * the RPC service and records the decoded outputs before SaveTransactionHandler runs.
 */
package com.dortara.common.services.newtx.bitcoin

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.net.UnspendVO
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CalculateAvailableFeeHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GetExtraDataInterface
import com.dortara.common.services.newtx.GetWaitingBuildTxHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import wallet.domain.BtcReceiver

abstract class Brc20BuildTransaction(walletApplication: AbsWalletApplication) :
    BtcBuildTransaction(walletApplication) {

    /**
     * Handlers run in the order listed, so the inscription check sees only transactions that
     * passed the amount check, and fees are calculated after that check.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(GetWaitingBuildTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(GroupByFlagHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(CheckInscriptionStatusHandler(walletApplication))
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    /**
     * Overriding this getter makes init insert the BRC-20 input selection in place of the parent's
     * handler.
     */
    override fun getExtraDataHandler() = Brc20GetUnspentHandler(walletApplication)

    override fun getCurrencySignHandler() = Brc20SignTransactionHandler(walletApplication)

    /**
     * A transaction with no inscription entry at status 3 is dropped without a log, and each
     * transaction is forwarded on its own.
     */
    protected class CheckInscriptionStatusHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication) {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { tx ->
                val list = walletApplication.brc20InscriptionService!!.checkInscriptionStatus(tx)
                // Pass the transaction on once any of its inscriptions has status 3
                for ((_, status) in list) {
                    if (status == 3) {
                        nextHandler?.handleTx(currency, listOf(tx))
                        // Stops after the first match, so a transaction with several status-3
                        // entries still goes down the chain only once.
                        break
                    }
                }
            }
        }
    }

    class Brc20GetUnspentHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication), GetExtraDataInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { tx ->
                val unspent = if (tx.accelerate) tx.extraData else getExtraData(tx)
                if (!unspent.isNullOrEmpty()) {
                    tx.extraData = unspent
                    nextHandler?.handleTx(currency, listOf(tx))
                } else {
                    // A null or empty result ends processing for this transaction; it is only
                    // logged.
                    linfo(TAG, "$currency ${tx.sourceAddress} 获取unspent为空")
                }
            }
        }

        override suspend fun getExtraData(tx: Transaction): String? {
            val feeService = walletApplication.unspentService
            val srcAddr = tx.sourceAddress!!
            val unspends = feeService.getAllUnspent(srcAddr, "BTC")

            val receiver = BtcReceiver()
            receiver.address = tx.targetAddress
            // The amount is 546 satoshis, and it is the only target passed to getBestUtxos for
            // selection.
            receiver.value = BigDecimal("0.00000546")
            val tmpUnspent = try {
                // If selection throws, the method returns null, and doWork then logs and skips the
                // transaction.
                GoCoinHelper.getBestUtxos("BTC", unspends, mutableListOf(receiver), tx.feeDecimal, srcAddr, walletApplication.isDebug)
            } catch (e: Exception) {
                linfo(TAG, e.stackTraceToString())
                return null
            }

            val brc20Unspent = walletApplication.brc20InscriptionService!!.generateInscriptionUnspent(tx)
            // The !! throws if getBestUtxos returns null without throwing. Each selected UTXO
            // keeps its hash, output index, plain-string value and address.
            val unspentStr = tmpUnspent!!.unspends.map { unspend ->
                Unspend().apply {
                    hash = unspend.txHash
                    outputNo = unspend.txOutputN
                    valueStr = unspend.txValue.toPlainString()
                    address = unspend.address
                }
            }
            // The inscription output goes first in the input list
            val unspend = unspentStr.toMutableList().apply { add(0, brc20Unspent) }
            // The JSON list becomes tx.extraData in doWork.
            return unspend.toJson()
        }
    }

    class Brc20SignTransactionHandler(walletApplication: AbsWalletApplication) : BtcBuildTransaction.BtcSignTransactionHandler(walletApplication) {
        override suspend fun signTransaction(tx: Transaction): Boolean {
            val (utxos, params) = getPreSignData(tx)
            // A missing private key throws instead of returning false, so the failure leaves this
            // handler as an exception.
            val privateKey = walletApplication.getAddressPrivateKey(tx.sourceAddress) ?: throw Exception("Get private key failed")
            val hexStr = GoCoinHelper.transactionByPrivateKey("BTC", privateKey, params, walletApplication.isDebug)
            // Decoding the signed hex yields its outputs as UnspendVO entries, which are mapped to
            // Unspend records with status 1.
            val resp = ApiService.rpc.decodeTransaction(Params(ParamsDecodeTransaction(hexStr, tx.currency)))
            return if (resp.success) {
                val unspend = resp.data?.map { src: UnspendVO ->
                    Unspend().apply {
                        hash = src.hash
                        // A value that does not parse is stored as 0.0, while valueStr keeps the
                        // original text.
                        value = src.value.toDoubleOrNull() ?: 0.0
                        valueStr = src.value
                        status = 1
                        address = src.address
                        outputNo = src.outputNo
                    }
                } ?: emptyList()
                walletApplication.recordService.updateExtData(tx, unspend)
                // Receives both the inputs from getPreSignData and the decoded outputs for the
                // source address.
                walletApplication.unspentService.saveUnspent(tx.sourceAddress!!, utxos, unspend)
                tx.hexStr = hexStr
                tx.transactionTime = serverTime()
                true
            } else {
                // On a failed decode, error code "19" is recorded, and tx.hexStr and
                // transactionTime stay unchanged.
                walletApplication.recordService.updateErrorLog("19", tx)
                false
            }
        }
    }
}
