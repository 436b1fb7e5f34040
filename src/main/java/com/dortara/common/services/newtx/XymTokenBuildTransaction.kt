/*
 * Builds and signs XYM token transfers through a fixed chain of transaction handlers. The fee is
 * priced per byte: the fee calculator signs a draft copy of the transfer and measures its length.
 * In the draft, the chain parameters come from XymChainParamsCache. The signing handler instead
 * reads them from the transaction's extraData, recomputes the fee, signs the final transfer into
 * hexStr, and passes each signed transaction on alone.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.gson
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import okio.ByteString.Companion.decodeHex
import wallet.proxy.libobj.TxParams
import wallet.proxy.libobj.XymTransferFund
import wallet.proxy.libobj.XymTxParams
import java.math.BigDecimal

open class XymTokenBuildTransaction(
    walletApplication: AbsWalletApplication
) : XymBuildTransaction(walletApplication) {

    /**
     * The sign handler parses transaction.extraData with a non-null assertion, so the handlers
     * placed ahead of it must have set that field.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(GetWaitingBuildTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))
            .next(GroupByFlagHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()

    }

    override fun getCurrencySignHandler(): TransactionHandler {
        // The cast holds because this class's getter builds an XymTokenFeeCalculator; a subclass
        // that overrides feeCalculator with another type would make it throw ClassCastException.
        val feeCalculator = feeCalculator as XymTokenFeeCalculator
        return XymTokenSignTransactionHandler(walletApplication, feeCalculator)
    }

    /**
     * A new calculator is built on each read, so init and getCurrencySignHandler get separate
     * instances; these hold no state besides walletApplication.
     */
    override val feeCalculator: FeeCalculator get() {
        return XymTokenFeeCalculator(walletApplication)
    }

    private class XymTokenFeeCalculator(private val walletApplication: AbsWalletApplication) : FeeCalculator() {
        /**
         * Fee is the per-byte rate times the signed size, e.g. feeDecimal 0.0001 and a 200-byte
         * transaction give 0.0200. Sizing errors are logged with their stack trace and then
         * rethrown, so the caller still fails.
         */
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val size = try {
                calculateTxSize(transaction)
            } catch (e: Exception) {
                lwarn(javaClass.simpleName, e.stackTraceToString())
                throw e
            }
            val feePerUnit = transaction.feeDecimal
            return feePerUnit.multiply(BigDecimal.valueOf(size.toLong()))
        }

        // Signs the transaction locally to measure its serialized size in bytes
        private fun calculateTxSize(transaction: Transaction): Int {
            val epochAdjustment = XymBuildTransaction.XymChainParamsCache.epochAdjustment
            val generationHash = XymBuildTransaction.XymChainParamsCache.generationHash

            // A null or negative accuracy counts as unset. The looked-up value is written back
            // into the transaction, so later calls reuse it.
            if (transaction.accuracy == null || transaction.accuracy!! <= -1) {
                transaction.accuracy = CurrencyUtils.getCurrencyDecimal(transaction.currency!!, walletApplication.deviceId!!, transaction.flag)
            }
            val accuracy = transaction.accuracy!!
            // Converts to base units; e.g. 1.5 with accuracy 6 becomes 1500000. toBigIntegerExact
            // throws ArithmeticException if the amount has more fraction digits than accuracy.
            val amount = transaction.amountDecimal.multiply(BigDecimal.TEN.pow(accuracy)).toBigIntegerExact()
            // The fee is scaled by the main currency's decimals, while the amount uses the token's
            // own decimals.
            val decimal = CurrencyUtils.getCurrencyDecimal(GoCoinHelper.mapMainCurrency(transaction.currency!!), walletApplication.deviceId!!, GoCoinHelper.mapMainCurrency(transaction.currency!!))
            // For shard wallets the first temporary key matching the currency is used; first
            // throws NoSuchElementException when none matches.
            val privateKey = if (walletApplication.localConfigService.isShardWallet) {
                walletApplication.tempPrivateKeys.first { it.currency == transaction.currency }.privateKey
            } else {
                walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?: throw Exception("Get private key failed")
            }

            // This draft carries the per-byte rate in its fee field, not a computed fee; it exists
            // only to be measured.
            val txParams = XymTxParams(
                transaction.targetAddress,
                transaction.feeDecimal.multiply(BigDecimal.TEN.pow(decimal)).toBigIntegerExact(),
                transaction.memo,
                // deadline: two hours after server time, in seconds since the network epoch
                ((serverTime() / 1000) + 7200) - epochAdjustment / 1000,
                generationHash,
                null,
                listOf(
                    XymTransferFund(
                        transaction.flag!!,
                        amount
                    )

                )
            )

            val txHash = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                privateKey,
                txParams,
                walletApplication.isDebug
            )
            // The signer returns hex, and decoding gives two characters per byte, e.g. 400
            // characters are 200 bytes. Odd-length or non-hex output makes decodeHex throw.
            val txBin = txHash.decodeHex()
            return txBin.size
        }
    }

    private class XymTokenSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        private val feeCalculator: XymTokenFeeCalculator
    ) : TransactionHandler(walletApplication), SignTransactionInterface {
        /**
         * Each transaction goes to the next handler alone, and only when signing returns true.
         * getTxParams here never returns null, so failures show up as exceptions, not as skipped
         * transactions.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (tx in transactions) {
                val result = signTransaction(tx)
                if (result) {
                    nextHandler?.handleTx(currency, listOf(tx))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val params = getTxParams(transaction)
            if (params == null) return false
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?: throw Exception("Get private key failed"),
                params,
                walletApplication.isDebug
            )
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): TxParams? {
            // Generation hash and epoch adjustment come from the stored extraData, not from the
            // cache used when sizing.
            val extraData = gson.fromJson(transaction.extraData!!, XymBuildTransaction.XymExtraData::class.java)
            val generationHash = extraData.generationHash
            val epochAdjustment = extraData.epochAdjustment

            // The accuracy is looked up again here and not written back, unlike in
            // calculateTxSize.
            val accuracy = CurrencyUtils.getCurrencyDecimal(transaction.currency!!, walletApplication.deviceId!!, transaction.flag)
            val amount = transaction.amountDecimal.multiply(BigDecimal.TEN.pow(accuracy)).toBigIntegerExact()

            val decimal = CurrencyUtils.getCurrencyDecimal(GoCoinHelper.mapMainCurrency(transaction.currency!!), walletApplication.deviceId!!, GoCoinHelper.mapMainCurrency(transaction.currency!!))
            // This signs a draft, so each transaction is signed twice. It may also set
            // transaction.accuracy. With decimal 6, a fee of 0.0200 becomes 20000 base units.
            val fee = feeCalculator.calculateFee(transaction)

            return XymTxParams(
                transaction.targetAddress,
                fee.multiply(BigDecimal.TEN.pow(decimal)).toBigIntegerExact(),
                transaction.memo,
                // deadline: two hours after server time, in seconds since the network epoch
                ((serverTime() / 1000) + 7200) - epochAdjustment / 1000,
                generationHash,
                null,
                listOf(
                    XymTransferFund(
                        transaction.flag!!,
                        amount
                    )
                )
            )
        }
    }


}
