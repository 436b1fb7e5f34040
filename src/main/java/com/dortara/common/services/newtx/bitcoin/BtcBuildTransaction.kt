/*
 * Builds, signs and records transactions for UTXO-based coins by putting together a chain of
 * handlers. The chain from init registers broadcast, validation, fee, grouping, unspent lookup,
 * signing and saving handlers in that order. GetUnspentHandler stores a JSON list of unspents in
 * each transaction's extraData. The fee calculator and the signing handler later parse that JSON
 * back into Unspend lists. Signing turns those unspents and the receivers into BtcTxParams and
 * signs them with the source address's private key. It then decodes the signed hex over RPC and
 * saves the decoded outputs as the address's new unspents.
 */
package com.dortara.common.services.newtx.bitcoin

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.net.UnspendVO
import com.dortara.common.serverTime
import com.dortara.common.services.newtx.BaseBuildTransaction
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GetExtraDataInterface
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SignTransactionInterface
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import wallet.domain.UnspentOutputs
import wallet.proxy.libobj.BtcTxParams
import wallet.proxy.libobj.Receiver
import wallet.proxy.libobj.TxParams
import wallet.proxy.libobj.Unspent

open class BtcBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {
    /**
     * A custom getter, so every read of feeCalculator creates a new BtcFeeCalculator instead of
     * caching one.
     */
    override val feeCalculator: FeeCalculator get() {
        return BtcFeeCalculator(walletApplication)
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        return BtcSignTransactionHandler(walletApplication)
    }

    /**
     * The order of the next calls is the order in which the handlers are registered. Unspent
     * lookup is registered before signing because signing parses extraData, and GetUnspentHandler
     * is what fills it.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(GetUnspentHandler(walletApplication))
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetUnspentHandler(walletApplication)
    }

    protected class GetUnspentHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            // Each transaction is sent down the chain alone, as a one-element list, so one failure
            // does not block the others.
            for (tran in transactions) {
                // Accelerated transactions reuse the unspents already stored on them
                var unspend: String? = if (tran.accelerate) {
                    tran.extraData
                } else {
                    getExtraData(tran)
                }
                // With no unspents the transaction is only logged at info level and goes no
                // further. No error log is recorded for it.
                if (unspend.isNullOrEmpty()) {
                    linfo(TAG, "$currency ${tran.sourceAddress} 获取unspent为空")
                } else {
                    tran.extraData = unspend
                    nextHandler?.handleTx(currency, listOf(tran))
                }
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String? {
            return walletApplication.getUnspend(transaction)
        }

    }


    /**
     * Reads the unspent list from extraData, or from trxExtData when extraData parses to null. If
     * both parse to null, the !! throws.
     */
    protected class BtcFeeCalculator(val walletApplication: AbsWalletApplication) : FeeCalculator() {
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val elemType = object : TypeToken<List<Unspend>>() {}.type
            var unspendList: List<Unspend>? = gson.fromJson(transaction.extraData, elemType)
            if (unspendList == null)
                unspendList = gson.fromJson(transaction.trxExtData, elemType)
            return walletApplication.unspentService.calculateFee(
                transaction.sourceAddress!!,
                unspendList!!,
                transaction.currency!!,
                transaction.feeDecimal
            )
        }
    }

    open class BtcSignTransactionHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication),
        SignTransactionInterface {

        /**
         * Any exception during signing is caught for that transaction alone. It is logged and
         * recorded with error code "5", and the transaction is not passed to the next handler.
         */
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            for (tran in transactions) {
                try {
                    val signOk = signTransaction(tran)
                    if (signOk) {
                        nextHandler?.handleTx(currency, listOf(tran))
                    }
                } catch (e: Exception) {
                    lwarn(TAG, e.stackTraceToString())
                    updateErrorLog("5", tran)
                }
            }

        }

        /**
         * Parses extraData on its own, separately from getTxParams, and returns the unspents that
         * have a hash. signTransaction later passes these to saveUnspent as the inputs being
         * spent.
         */
        open suspend fun getPreSignData(transaction: Transaction): Pair<List<Unspend>, TxParams> {
            val type = object : TypeToken<List<Unspend>>() {}.type
            val unspends = Gson().fromJson(transaction.extraData, type) as List<Unspend>
            val usedUnspends = unspends.filter { !it.hash.isNullOrEmpty() }
            return Pair(usedUnspends, getTxParams(transaction))
        }


        override suspend fun getTxParams(transaction: Transaction): TxParams {


            val type = object : TypeToken<List<Unspend>>() {}.type
            val unspends = Gson().fromJson(transaction.extraData, type) as List<Unspend>
            // Entries with a null or empty hash cannot be used as inputs, so they are dropped
            // here.
            val usedUnspends = unspends.filter { !it.hash.isNullOrEmpty() }

            var totalValue = BigDecimal.ZERO
            // For example, unspents (a, output 0, 0.3) and (b, output 1, 0.2) become two
            // UnspentOutputs, and totalValue becomes 0.5.
            val selectedUtxos = usedUnspends.map {
                val u = UnspentOutputs(it.address, it.hash!!, it.outputNo, it.valueDecimal)
                totalValue = totalValue.add(it.valueDecimal)
                u
            }
            val receiver = Receiver().apply {
                address = transaction.targetAddress.trim()
                value = transaction.amountDecimal
            }

            val changeAddress = walletApplication.getChangeAddress(transaction)
            val trxExtData = transaction.trxExtData
            // An accelerated transaction with saved trxExtData reuses the stored receiver list.
            // Otherwise there is a single receiver built from the trimmed target address and the
            // amount.
            val receivers = if (transaction.accelerate && !trxExtData.isNullOrEmpty()) {
                val type = object : TypeToken<List<Receiver>>() {}.type
                val receiverList = Gson().fromJson<List<Receiver>?>(transaction.trxExtData, type)
                receiverList
            } else {
                mutableListOf(receiver)
            }
            if (transaction.currency == "BTC") {
                linfo("Btc-Utxos", selectedUtxos.toJson())
                linfo("Btc-Utxos", receivers.toJson())
            }
            // Copies each selected output into the Unspent type that BtcTxParams takes, field by
            // field.
            val signUtxos = selectedUtxos.map {
                Unspent().apply {
                    address = it.address
                    txValue = it.txValue
                    txOutputN = it.txOutputN
                    txHash = it.txHash
                }
            }
            // A null change address is passed as an empty string. receivers!! throws if trxExtData
            // was JSON that Gson parsed to null.
            return BtcTxParams(signUtxos, receivers!!, changeAddress ?: "", transaction.feeDecimal)
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {

            val (usedUnspends, params) = getPreSignData(transaction)

            // A missing private key throws here. doWork catches it and records error code "5".
            val hash = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"), params,
                walletApplication.isDebug
            )
            // The signed hex is decoded over RPC to get the transaction's outputs, which become
            // the new unspent records.
            val ruesult = ApiService.rpc.decodeTransaction(
                Params(
                    ParamsDecodeTransaction(
                        hash,
                        transaction.currency
                    )
                )
            )
            if (ruesult.success) {
                val unspends = (ruesult.data as List<UnspendVO>?)?.map {
                    Unspend().apply {
                        this.hash = it.hash
                        // An output value that does not parse as a double is stored as 0.0 in
                        // value. valueStr still keeps the original string.
                        this.value = it.value.toDoubleOrNull() ?: 0.0
                        this.valueStr = it.value
                        this.status = 1
                        this.address = it.address
                        this.outputNo = it.outputNo
                    }
                } ?: listOf()
                // The record's extra data is updated first. Then saveUnspent gets both the spent
                // inputs and the new outputs for the source address.
                walletApplication.recordService.updateExtData(transaction, unspends)
                walletApplication.unspentService.saveUnspent(transaction.sourceAddress!!, usedUnspends, unspends)
                // hexStr and transactionTime are set only on success, before the transaction is
                // passed to the save step.
                transaction.hexStr = hash
                transaction.transactionTime = serverTime()
                return true
            } else {
                // A failed decode is recorded with error code "19". The method then returns false,
                // so doWork does not forward the transaction.
                walletApplication.recordService.updateErrorLog("19", transaction)
            }
            return false
        }

    }

    /**
     * Pairs an address with an amount. The SerializedName keys match the property names.
     */
    data class BtcTransferAmount(
        @SerializedName("address") val address: String,
        @SerializedName("amount") var amount: BigDecimal
    )
}
