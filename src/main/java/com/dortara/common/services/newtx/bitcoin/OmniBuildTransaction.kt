/*
 * Builds, signs and saves Omni transfers by reusing the Bitcoin builder and replacing its handler
 * chain and signing step. Each handler in the chain passes transactions on to the next one. The
 * signing handler is chosen by wallet mode. A normal wallet signs locally with the source
 * address's private key, then decodes the result over RPC to record which outputs were spent. A
 * shard wallet only stores the signing parameters as JSON on the transaction. Both modes read the
 * unspent outputs kept as JSON in the transaction's extraData.
 */
package com.dortara.common.services.newtx.bitcoin

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.serverTime
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GetWaitingBuildTxHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SignTransactionInterface
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import wallet.domain.UnspentOutputs
import wallet.proxy.libobj.OmniTxParams
import wallet.proxy.libobj.Unspent

open class OmniBuildTransaction(walletApplication: AbsWalletApplication) :
    BtcBuildTransaction(walletApplication) {
    /**
     * The order of the `next` calls is the order in which transactions pass through the handlers.
     * The signing handler reads extraData, and SaveTransactionHandler only receives the
     * transactions that the signing handler forwards.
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
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    /**
     * The isShardWallet setting decides whether transactions are signed here or only get their
     * parameters recorded. The shard handler reuses doWork and getPreSignData from the normal
     * handler.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
            if (walletApplication.localConfigService.isShardWallet) {
                return OmniShardSignTransactionHandler(walletApplication)
            }
            return OmniSignTransactionHandler(walletApplication)
        }

    private open class OmniSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            // Each transaction is signed and forwarded on its own. One that fails to sign is not
            // passed on, but the loop still continues with the rest.
            for (transaction in transactions) {
                val signedFlag = signTransaction(transaction)
                if (signedFlag) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * Parses extraData into Unspend entries and drops any entry whose hash is null or empty.
         * For example, three stored entries with one empty hash give two inputs. The remaining
         * entries are turned into UnspentOutputs and then into the Unspent objects that
         * OmniTxParams expects.
         */
        override suspend fun getTxParams(transaction: Transaction): OmniTxParams {
            val json = transaction.extraData
            val type = object : TypeToken<List<Unspend>>() {}.type
            val unspend: List<Unspend> = Gson().fromJson(json, type)
            val listInputs =
                unspend.filter { !it.hash.isNullOrEmpty() }
                    .map {
                        UnspentOutputs(
                            it.address,
                            it.hash!!,
                            it.outputNo,
                            it.valueDecimal
                        )
                    }
            val walletAddress = walletApplication.getChangeAddress(transaction)
            val utxos = listInputs.map {
                Unspent().apply {
                    address = it.address
                    txValue = it.txValue
                    txOutputN = it.txOutputN
                    txHash = it.txHash
                }
            }
            // The change address comes from getChangeAddress. When that returns null, change goes
            // back to the source address. A null flag or source address at this point throws.
            val change = walletAddress ?: transaction.sourceAddress!!
            return OmniTxParams(
                utxos,
                change,
                transaction.feeDecimal,
                transaction.amountDecimal,
                transaction.targetAddress,
                transaction.flag!!
            )
        }

        /**
         * Signs the transaction through GoCoinHelper and confirms the hex by decoding it over RPC.
         * On success it writes the decoded outputs back to the record and to the unspent store. It
         * returns true only in that case.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val (unspend, txParams) = getPreSignData(transaction)

            val pType = transaction.currency!!

            // This throw happens outside the try below. A missing key therefore leaves doWork as
            // an exception instead of returning false.
            val privateKey =
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed")
            val hexString = GoCoinHelper.transactionByPrivateKey(
                pType,
                privateKey, txParams, walletApplication.isDebug
            )
            try {
                return runBlocking {
                    val response = ApiService.rpc.decodeTransaction(
                        Params(
                            ParamsDecodeTransaction(
                                hexString,
                                transaction.currency!!
                            )
                        )
                    )
                    if (response.success) {
                        val execUnspend = response.data?.map {
                            val item = Unspend()
                            item.hash = it.hash
                            // A value that does not parse as a number is stored as 0.0. valueStr
                            // still keeps the raw string, so "abc" gives value 0.0 and valueStr
                            // "abc".
                            item.value = it.value.toDoubleOrNull() ?: 0.0
                            item.valueStr = it.value
                            item.status = 1
                            item.address = it.address
                            item.outputNo = it.outputNo
                            item
                        } ?: emptyList()
                        walletApplication.recordService.updateExtData(
                            transaction,
                            execUnspend
                        )
                        // saveUnspent is given both the filtered inputs read before signing and
                        // the outputs that came back from decoding.
                        walletApplication.unspentService.saveUnspent(
                            transaction.sourceAddress!!, unspend, execUnspend
                        )
                        transaction.hexStr = hexString
                        transaction.transactionTime = serverTime()
                        return@runBlocking true
                    } else {
                        // A decode that does not succeed is logged on the transaction with code
                        // "19", and the method returns false.
                        walletApplication.recordService.updateErrorLog("19", transaction)
                    }
                    false
                }
            } catch (e: Exception) {
                // Any exception from the RPC call or the record updates is logged and counted as a
                // signing failure.
                lwarn(TAG, e.stackTraceToString())
                return false
            }
        }

        /**
         * Returns the filtered inputs together with the transaction parameters. extraData is
         * parsed once here and again inside getTxParams.
         */
        suspend fun getPreSignData(transaction: Transaction): Pair<List<Unspend>, OmniTxParams> {
            val json = transaction.extraData
            val type = object : TypeToken<List<Unspend>>() {}.type
            val unspend: List<Unspend> = Gson().fromJson(json, type)
            val ecUnspend =
                unspend.filter { !it.hash.isNullOrEmpty() }
            val txParams = getTxParams(transaction)
            return Pair(ecUnspend, txParams)
        }
    }

    private class OmniShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        OmniSignTransactionHandler(walletApplication) {
        /**
         * Skips the private key and the RPC call. It stores the parameters as JSON in txParams and
         * always returns true, so every transaction is forwarded without hexStr being set.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val (_, txParams) = getPreSignData(transaction)
            transaction.txParams = txParams.toJson()
            return true
        }
    }
}
