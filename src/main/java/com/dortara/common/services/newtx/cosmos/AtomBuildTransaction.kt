/*
 * Builds, signs and saves Cosmos-style transfers through a chain of transaction handlers. The
 * account-info handler fetches each transaction's account number and sequence as JSON into
 * extraData. The sign handler reads that JSON, together with a gas limit and fee from
 * AtomFeeCalculator and a chain id from a five-minute cache, and builds AtomTxParams. A normal
 * wallet signs those params into hexStr, while a shard wallet only stores them as JSON in
 * txParams. The gas limit comes from signing a trial transaction, having the server estimate its
 * gas, and tripling that estimate.
 */
package com.dortara.common.services.newtx.cosmos

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.gson
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsCosmosEstimateGas
import com.dortara.common.net.ParamsGetCosmosAccountInfo
import com.dortara.common.net.ParamsGetCosmosChainId
import com.dortara.common.net.ResultGetCosmosAccountInfo
import com.dortara.common.serverTime
import com.dortara.common.services.FeeService
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BaseBuildTransaction
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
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
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.TimeUnit
import wallet.proxy.libobj.AtomTxParams
import wallet.proxy.libobj.TxParams

open class AtomBuildTransaction(override val walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {

    companion object {

        /**
         * Entries expire five minutes after they are written, so a chain id is fetched again from
         * the server at most once per currency in each window.
         */
        private val chainIdMap: Cache<String, String> =
            Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build()

        /**
         * An empty cached value counts as a miss. After storing, the value is read back from the
         * cache rather than returned directly, so a null read at that point throws instead of
         * returning null.
         */
        private suspend fun getChainId(currency: String, walletApplication: AbsWalletApplication): String {
            var ret = chainIdMap.getIfPresent(currency)
            if (ret.isNullOrEmpty()) {
                ret = getCosmosChainIdOnline(currency, walletApplication)
                chainIdMap.put(currency, ret)
            }

            return chainIdMap.getIfPresent(currency) ?: throw Exception("获取${currency} chainId失败")
        }

        /**
         * Any exception from the RPC is logged and rethrown unchanged. A response with success
         * false falls through to the final throw, so this either returns a chain id or throws.
         */
        private suspend fun getCosmosChainIdOnline(currency: String, walletApplication: AbsWalletApplication): String {
            try {
                val params = Params(ParamsGetCosmosChainId(currency, walletApplication.deviceId!!))
                val result = ApiService.rpc.getCosmosChainId(params)
                if (result.success) {
                    return result.data.chainId
                }
            } catch (e: Exception) {
                lwarn(Companion::class.java.simpleName, e.stackTraceToString())
                throw e
            }
            throw Exception("获取${currency} chainId失败")
        }
    }

    /**
     * The getter creates a new AtomFeeCalculator on every access, so the sign handler and
     * AmountCheckHandler each hold their own instance.
     */
    override val feeCalculator: FeeCalculator
        get() = AtomFeeCalculator(walletApplication)

    override fun getExtraDataHandler(): TransactionHandler = GetAtomAccountInfoHandler(walletApplication)

    override fun init(): TransactionHandler {
        // The handlers are passed to the builder in this sequence. The extra-data handler is
        // placed before the sign handler because getTxParams returns null, and skips signing, when
        // extraData is empty.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication,feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    /**
     * This choice is made each time the method is called, using the current shard-wallet setting.
     */
    override fun getCurrencySignHandler(): TransactionHandler = if (walletApplication.localConfigService.isShardWallet) {
            AtomShardSignTransactionHandler(walletApplication, feeCalculator)
        } else {
            AtomSignTransactionHandler(walletApplication, feeCalculator)
        }

    private class AtomShardSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) : AtomSignTransactionHandler(walletApplication, feeCalculator) {

        /**
         * Signs nothing and sets neither hexStr nor transactionTime. It only stores the unsigned
         * params as JSON in txParams, and returns false when extraData is missing.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val transactionParams = getTxParams(transaction) ?: return false
            transaction.txParams = transactionParams.toJson()
            return true
        }

    }

    private open class AtomSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        private val feeCalculator: FeeCalculator
    ) : TransactionHandler(walletApplication), SignTransactionInterface {

        /**
         * Each transaction is passed on alone, and only if signing returned true. Transactions
         * that fail are dropped without an error, but exceptions from signing still propagate.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * Throws if no private key is found for the source address. transactionTime is stamped
         * only after hexStr has been produced.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val params = getTxParams(transaction) ?: return false
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?: throw Exception("Get private key failed"),
                params, walletApplication.isDebug)
            transaction.transactionTime = serverTime()
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): TxParams? {
            val extraData = transaction.extraData
            if (extraData.isNullOrEmpty()) {
                return null
            }
            // useCachedResult is true, so the gas limit comes from FeeService rather than a fresh
            // on-chain estimate.
            val gasLimit = feeCalculator.getExtraFee(transaction, true)

            val accountInfo = gson.fromJson(extraData, ResultGetCosmosAccountInfo::class.java)
            // Calls getExtraFee again through calculateFee, so the fee is the per-gas price
            // multiplied by the same cached gas limit.
            val fee = feeCalculator.calculateFee(transaction)

            return AtomTxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                fee,
                transaction.memo,
                transaction.sourceAddress!!,
                gasLimit.toLong(),
                getChainId(transaction.currency!!, walletApplication),
                accountInfo.accountNumber,
                accountInfo.sequence)
        }
    }

    protected open class AtomFeeCalculator(private val walletApplication: AbsWalletApplication) : FeeCalculator() {
        /**
         * Computes price per gas × gas limit. For example, feeDecimal 25 with 6 decimals gives
         * 0.000025, and with a gas limit of 200000 the fee is 5. Dividing by a power of ten always
         * has an exact result, so divide without a scale cannot throw here.
         */
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val multiplier = BigDecimal(getExtraFee(transaction, true))
            // A non-null accuracy on the transaction is used before the currency lookup. A
            // negative result from the lookup is treated as a failure.
            val decimal = transaction.accuracy ?: CurrencyUtils.getCurrencyDecimal(
                transaction.currency!!,
                walletApplication.deviceId!!,
                transaction.flag
            )
            if (decimal < 0) {
                throw Exception("获取${transaction.currency} decimals失败")
            }

            return transaction.feeDecimal.divide(BigDecimal.TEN.pow(decimal)).multiply(multiplier)

        }

        /**
         * With useCachedResult true this returns FeeService's value and skips every step below.
         */
        override suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean): BigInteger {
            if (useCachedResult) {
                return FeeService.getExtraFee(transaction, walletApplication)
            }

            val extraData = transaction.extraData
            // When extraData is empty, account info is fetched directly here, but it is not stored
            // back on the transaction.
            val accountInfo = if (extraData.isNullOrEmpty()) {
                val handler = GetAtomAccountInfoHandler(walletApplication)
                gson.fromJson(handler.getExtraData(transaction), ResultGetCosmosAccountInfo::class.java)
            } else gson.fromJson(extraData, ResultGetCosmosAccountInfo::class.java)

            val decimal = transaction.accuracy ?: CurrencyUtils.getCurrencyDecimal(
                transaction.currency!!,
                walletApplication.deviceId!!,
                transaction.flag
            )
            if (decimal < 0) {
                throw Exception("获取${transaction.currency} decimals失败")
            }

            val price = transaction.feeDecimal.divide(BigDecimal.TEN.pow(decimal))
            // A fixed gas value is used for the trial transaction only. Its fee is price × 60000,
            // so a price of 0.000025 gives 1.5.
            val gasUsed = "60000"
            val fee = price.multiply(BigDecimal.valueOf(gasUsed.toLong()))

            val privateKey = if (walletApplication.localConfigService.isShardWallet) {
                // In a shard wallet the key comes from the first temporary key whose currency
                // matches. first throws NoSuchElementException if there is none.
                walletApplication.tempPrivateKeys.first { it.currency == transaction.currency }.privateKey
            } else walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?: throw Exception("Get private key failed")

            val txParams = AtomTxParams(transaction.targetAddress,
                transaction.amountDecimal,
                fee, transaction.memo,
                transaction.sourceAddress!!,
                gasUsed.toLong(), getChainId(transaction.currency!!, walletApplication),
                accountInfo.accountNumber,
                accountInfo.sequence)
            // The trial transaction is signed only so that it can be sent for estimation. It is
            // not stored on the transaction.
            val txHex = GoCoinHelper.transactionByPrivateKey(transaction.currency!!,
                privateKey, txParams, walletApplication.isDebug)

            // 估算gastLimit
            val result = try {
                // Any exception from the RPC becomes null, so a network failure and an
                // unsuccessful response both end in EstimateGasException.
                val params = Params(ParamsCosmosEstimateGas(
                    walletApplication.deviceId!!,
                    transaction.currency!!,
                    txHex))
                ApiService.rpc.cosmosEstimateGas(params)
            } catch (e: Exception) {
                null
            }

            if (result?.success != true) {
                throw EstimateGasException()
            }

            // Triples the server's estimate. An estimate of 80000 returns 240000, which
            // getTxParams passes on as the gas limit.
            return BigInteger.valueOf(result.data!!.gas).multiply(BigInteger.valueOf(3))

        }
    }

    /**
     * Fetches account info for the source address, which the sign handler and fee calculator parse
     * back as ResultGetCosmosAccountInfo.
     */
    private class GetAtomAccountInfoHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication), GetExtraDataInterface {
        /**
         * Transactions whose lookup returns an empty string are skipped and not passed on. Each
         * remaining transaction is forwarded alone after its extraData is set.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                val extraData = getExtraData(transaction)
                if (extraData.isNullOrEmpty()) {
                    continue
                }
                transaction.extraData = extraData

                nextHandler?.handleTx(currency, listOf(transaction))
            }
        }

        /**
         * Returns the response data serialized as JSON, or an empty string when success is false.
         * Exceptions from the RPC are not caught here.
         */
        override suspend fun getExtraData(transaction: Transaction): String {
            val params = Params(ParamsGetCosmosAccountInfo(
                transaction.sourceAddress!!,
                transaction.currency!!,
                walletApplication.deviceId!!))
            val result = ApiService.rpc.getCosmosAccountInfo(params)
            return if (result.success) {
                result.data.toJson()
            } else ""
        }

    }
}
