/*
 * Builds, signs and stores Filecoin transfers by passing transactions through a chain of handlers
 * assembled in init. The chain includes a nonce step that writes the nonce into extraData and a
 * signing step that reads it back, so the nonce step has to run before signing. FilFeeCalculator
 * asks the RPC service for gas values and turns them into a fee. Both signing handlers call
 * filEstimateGas again when building the transaction parameters. The shard-wallet handler stores
 * the parameters as JSON instead of a signed hex string.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsFilEstimateGas
import com.dortara.common.net.ResultFilEstimateGas
import com.dortara.common.services.FeeService
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import java.math.BigDecimal
import java.math.BigInteger
import java.sql.SQLException
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert
import wallet.exception.WalletSdkException
import wallet.proxy.libobj.FileTxParams

/**
 * Filecoin 交易构建
 */
open class FilBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
        // Handlers are linked in the order listed here, and the nonce and sign handlers come from
        // the overridable factory methods below.
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    /**
     * A new calculator is created on every access, so each handler built in init gets its own
     * instance.
     */
    override val feeCalculator: FeeCalculator get() {
        return FilFeeCalculator(walletApplication)
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetFilNonceHandler(walletApplication)
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        val config = walletApplication.localConfigService
        // The cast holds because the getter above always returns a FilFeeCalculator.
        val feeCalculator = feeCalculator as FilFeeCalculator
        return if (config.isShardWallet) {
            FilShardSignTransactionHandler(walletApplication, feeCalculator)
        } else {
            FilSignTransactionHandler(walletApplication, feeCalculator)
        }
    }

    class FilFeeCalculator(private val walletApplication: AbsWalletApplication) : FeeCalculator() {

        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            // Convert.fromWei with ETHER divides by 10^18, so an extra fee of
            // 3,000,000,000,000,000 base units becomes 0.003.
            return Convert.fromWei(
                runBlocking {
                    BigDecimal(getExtraFee(transaction))
                },
                Convert.Unit.ETHER
            )
        }

        override suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean): BigInteger {
            return if (useCachedResult) {
                FeeService.getExtraFee(transaction, walletApplication)
            } else {
                val result = filEstimateGas(transaction)
                // Fee = (gasPremium + gasFeeCap) × gasLimit. For example, premium 100, fee cap 200
                // and limit 1000 give 300000 base units.
                BigInteger(result.gasPremium).add(BigInteger(result.gasFeeCap)).multiply(result.gasLimit)
            }
        }

        suspend fun filEstimateGas(transaction: Transaction): ResultFilEstimateGas {
            // toWei multiplies by 10^18, so 1.5 becomes 1500000000000000000. toBigIntegerExact
            // throws ArithmeticException when the amount has more than 18 decimal places.
            val valueInWei = Convert.toWei(transaction.amountDecimal, Convert.Unit.ETHER)
            val amount = valueInWei.toBigIntegerExact()
            return with(ApiService.rpc
                .filEstimateGas(
                    Params(
                        ParamsFilEstimateGas(
                            transaction.sourceAddress!!,
                            transaction.targetAddress,
                            amount.toString()
                        )
                    )
                )) {
                if (success) {
                    data
                } else {
                    lwarn(this@FilFeeCalculator.javaClass.simpleName, "${transaction.sourceAddress} - ${transaction.currency}估算矿工费失败：$msg")
                    // A failed estimate stops the transaction here, and the server message only
                    // goes to the log.
                    throw EstimateGasException()
                }
            }
        }

    }

    private class GetFilNonceHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication),
        GetExtraDataInterface {
        @Throws(SQLException::class)
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Each transaction is forwarded on its own. A transaction that gets no nonce is not
            // passed to the next handler.
            for (transaction in transactions) {
                val extraData = getExtraData(transaction)
                if (extraData.isNotEmpty()) {
                    transaction.extraData = extraData
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        @Throws(SQLException::class)
        override suspend fun getExtraData(transaction: Transaction): String {
            // A non-empty extraData is kept as it is. Otherwise the nonce comes from
            // recordService, and an empty string means no nonce was found.
            return transaction.extraData.takeIf { !it.isNullOrEmpty() }
                ?: walletApplication.recordService.getNonce(transaction.currency!!, transaction)?.toString()
                ?: ""
        }
    }

    open class FilSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        val feeCalculator: FilFeeCalculator
    ) :
        TransactionHandler(walletApplication), SignTransactionInterface {
        @Throws(WalletSdkException::class)
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (tx in transactions) {
                if (signTransaction(tx)) {
                    nextHandler?.handleTx(currency, listOf(tx))
                }
            }
        }

        @Throws(WalletSdkException::class)
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            val currency = transaction.currency!!
            val privateKey = walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                ?: throw Exception("Get private key failed")
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                currency,
                privateKey,
                txParams,
                walletApplication.isDebug
            )
            transaction.transactionTime = serverTime()
            // This either returns true or throws, so doWork forwards every transaction that signs
            // without error.
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): FileTxParams {
            // extraData must hold the numeric nonce set by GetFilNonceHandler. A null value throws
            // NullPointerException, and a non-numeric one throws NumberFormatException.
            val nonce = transaction.extraData!!.toLong()
            // This makes a second gas estimate, so the signed limits can differ from the fee
            // calculated earlier in the chain.
            val result = runBlocking { feeCalculator.filEstimateGas(transaction) }
            return FileTxParams(
                transaction.sourceAddress!!,
                transaction.targetAddress,
                transaction.amountDecimal,
                nonce,
                result.gasLimit.toLong(),
                result.gasFeeCap.toLong(),
                result.gasPremium.toLong()
            )
        }
    }

    class FilShardSignTransactionHandler(walletApplication: AbsWalletApplication, feeCalculator: FilFeeCalculator) :
        FilSignTransactionHandler(walletApplication, feeCalculator) {

        /**
         * No private key is used here. The unsigned parameters are serialized to JSON in txParams,
         * and hexStr is left unset.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            return getTxParams(transaction)?.let {
                transaction.txParams = it.toJson()
                true
            } ?: false
        }
    }
}
