package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.Transaction
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsEstimateGas
import com.dortara.common.net.ResultEstimateGas
import com.dortara.common.services.FeeService
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.services.newtx.SignTransactionInterface
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import wallet.common.constant.Constants
import wallet.proxy.libobj.EthEip1559TxParams
import wallet.proxy.libobj.EthTxParams
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert

open class Arb1BuildTransaction (
    walletApplication: AbsWalletApplication
): EthBuildTransaction(walletApplication) {

    private class Arb1FeeCalculator(private val walletApplication:AbsWalletApplication): FeeCalculator() {
        /**
         * Computes the fee in ether as the fee per gas in wei times the gas limit. For example, a
         * fee of 100000000 wei per gas with a gas limit of 1000000 gives 1e14 wei, which is 0.0001
         * ether.
         */
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val gasLimit:BigDecimal = if (transaction.trxExtData.isNullOrEmpty()) {
                // Without stored extra data, the gas limit comes from getExtraFee instead of the
                // saved EthTrxExtraData value.
                runBlocking { BigDecimal(getExtraFee(transaction)) }
            } else {
                Gson().fromJson(transaction.trxExtData,
                    EthTrxExtraData::class.java).gasLimit
            }
            val fee = transaction.feeDecimal.multiply(gasLimit)
            return Convert.fromWei(fee,Convert.Unit.ETHER)
        }

        /**
         * When useCachedResult is true, the value comes from FeeService. Otherwise the gas is
         * estimated over RPC and Constants.GasLimit.ARB1_OFFSET is added to the returned gas
         * limit.
         */
        override suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean): BigInteger {
            return if (useCachedResult) {
                FeeService.getExtraFee(transaction,walletApplication)
            } else {
                // Both sourceAddress and currency must be non-null, or the !! operators throw
                // before any request is made.
                val params = ParamsEstimateGas(transaction.sourceAddress!!, transaction.targetAddress, null, transaction.currency!!)
                val response = ApiService.rpc.estimateGas(Params(params))
                // A failed estimate throws EstimateGasException, so no fee or gas limit is
                // produced for this transaction.
                if (!response.success) {
                    throw EstimateGasException()
                }

                (response.data!! as ResultEstimateGas).gasLimit.add(Constants.GasLimit.ARB1_OFFSET)

            }
        }

    }

    /**
     * Signs EIP-1559 style transactions. The base and priority fees come from the stored
     * trxExtData, and the gas limit comes from the cached getExtraFee path.
     */
    open class Arb1eip1559SignTransactionHandler(
        walletApplication: AbsWalletApplication,
        private val feeCalculator: FeeCalculator): TransactionHandler(walletApplication), SignTransactionInterface {
        /**
         * Each transaction is signed and forwarded to the next handler as a one-element list. An
         * exception stops the loop, so any remaining transactions are neither signed nor
         * forwarded.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { transaction ->

               if ( signTransaction(transaction) ) {
                   nextHandler?.handleTx(currency, listOf(transaction))
               }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            // Needs a private key for sourceAddress and throws if none is returned. The signed
            // result is written into hexStr.
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"), txParams,walletApplication.isDebug)
            // The time is stamped only after signing succeeds.
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): EthTxParams {
            // The nonce is kept in extraData as text. A null value throws, and a non-numeric value
            // throws NumberFormatException.
            val nonce = transaction.extraData!!.toLong()
            val gasLimit = runBlocking { feeCalculator.getExtraFee(transaction,true) }
            // trxExtData must hold baseFeePerGas and priorityFeePerGas as integer strings, since
            // each one is parsed with BigInteger.
            val trxExtraData = Gson().fromJson(transaction.trxExtData,
                EthTrxExtraData::class.java)

            return EthEip1559TxParams(transaction.targetAddress,
                transaction.amountDecimal,
                nonce,
                gasLimit,
                BigInteger(trxExtraData.baseFeePerGas),
                BigInteger(trxExtraData.priorityFeePerGas))

        }
    }

    /**
     * Builds legacy parameters with a single gas price, taken from the transaction's fee per gas.
     */
    open class Arb1SignTransactionHandler(
        walletApplication: AbsWalletApplication,
        private val feeCalculator: FeeCalculator): TransactionHandler(walletApplication), SignTransactionInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { transaction ->

                if ( signTransaction(transaction) ) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                    ?: throw Exception("Get private key failed"), txParams,walletApplication.isDebug)
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): EthTxParams {
            val nonce = transaction.extraData!!.toLong()
            val gasLimit =
                if ( transaction.trxExtData.isNullOrEmpty()) { runBlocking { feeCalculator.getExtraFee(transaction) }
                } else {
                    // The stored gasLimit is a BigDecimal, and toBigInteger drops any fraction, so
                    // 21000.7 becomes 21000.
                    Gson().fromJson(transaction.trxExtData, EthTrxExtraData::class.java).gasLimit.toBigInteger()
                }

            // feeDecimal is likewise truncated to a whole-wei gas price before it is passed into
            // EthTxParams.
            return EthTxParams(transaction.targetAddress,
                transaction.amountDecimal,
                nonce,
                transaction.feeDecimal.toBigInteger(),
                gasLimit)
        }
    }

    /**
     * Inherits doWork, so the transactions it forwards carry their parameters as JSON in txParams
     * instead of a signed hexStr, and they get no transactionTime.
     */
    class Arb1ShardSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator): Arb1SignTransactionHandler(walletApplication, feeCalculator) {
        // Only stores the unsigned params as JSON on the transaction
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            transaction.txParams = getTxParams(transaction).toJson()
            return true
        }
    }


    /**
     * Each read creates a new Arb1FeeCalculator. The calculator keeps no state beyond the
     * application, so separate instances give the same results.
     */
    override val feeCalculator: FeeCalculator get() {
        return Arb1FeeCalculator(walletApplication)
    }

    /**
     * A shard wallet only gets unsigned parameters. Any other wallet signs locally with the legacy
     * handler.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return if ( walletApplication.localConfigService.isShardWallet ) {
            Arb1ShardSignTransactionHandler(walletApplication, feeCalculator)
        } else {
            Arb1SignTransactionHandler(walletApplication, feeCalculator)
        }
    }

}
