/*
 * Assembles the XYM handler chain and supplies its XYM-specific steps. GetXymChainParamsHandler
 * attaches the chain's generation hash and epoch adjustment as JSON extraData.
 * XymSignTransactionHandler reads that JSON back into XymTxParams and stores the signed hex for
 * the save step. XymChainParamsCache fetches both chain values over RPC once and shares them with
 * XymFeeCalculator, which prices a transaction as its per-byte fee times the size of a trial
 * signature.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.gson
import com.dortara.common.lwarn
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.google.gson.annotations.SerializedName

import java.io.DataInputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger

import kotlinx.coroutines.runBlocking

import okio.ByteString.Companion.decodeHex

import wallet.proxy.libobj.TxParams
import wallet.proxy.libobj.XymTxParams

open class XymBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {
    /**
     * Each read builds a new XymFeeCalculator, so AmountCheckHandler and the sign handler get
     * separate instances.
     */
    override val feeCalculator: FeeCalculator get() {
        return XymFeeCalculator(walletApplication)
    }

    /**
     * After WorkerChainBuilder runs, the order is BroadcastTxHandler, ClearBalanceCache, then
     * these steps as listed. SyncBroadCastTxHandler is added at the end when syncBroadCast is on.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(CalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetXymChainParamsHandler(walletApplication)
    }

    protected class GetXymChainParamsHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {

        /**
         * Transactions are forwarded one at a time, so a failure further down marks only that one
         * with "5". If reading the cache throws, handleTx marks this handler's whole batch,
         * including transactions already forwarded.
         */
        override suspend fun doWork(currency: String, collection: Collection<Transaction>) {
            for (one in collection) {
                val extraData = getExtraData(one)
                // Only transactions with chain params attached move on to the next handler
                if (!extraData.isNullOrEmpty()) {
                    one.extraData = extraData
                    nextHandler?.handleTx(currency, listOf(one))
                }
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String {
            return XymExtraData(
                XymChainParamsCache.generationHash, XymChainParamsCache.epochAdjustment
            ).toJson()
        }
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        // The cast relies on the feeCalculator getter returning XymFeeCalculator, as it does in
        // this class.
        val feeCalculator = feeCalculator as XymFeeCalculator
        return XymSignTransactionHandler(walletApplication, feeCalculator)
    }

    private class XymSignTransactionHandler(
        walletApplication: AbsWalletApplication, private val feeCalculator: XymFeeCalculator
    ) : TransactionHandler(walletApplication), SignTransactionInterface {

        override suspend fun doWork(currency: String, collection: Collection<Transaction>) {
            for (one in collection) {
                if (signTransaction(one)) {
                    nextHandler?.handleTx(currency, listOf(one))
                }
            }
        }

        /**
         * A missing private key throws, which handleTx records as "5". On success the signed hex
         * is kept in hexStr for the save step.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams: TxParams = getTxParams(transaction)?: return false
            val txSign = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)?: throw Exception("Get private key failed"),
                txParams,
                walletApplication.isDebug
            )
            transaction.hexStr = txSign
            return true
        }

        override suspend fun getTxParams(transaction: Transaction): TxParams? {
            val xymExtraData: XymExtraData = gson.fromJson(transaction.extraData!!, XymExtraData::class.java)
            val generationHash = xymExtraData.generationHash
            val epochAdjustment = xymExtraData.epochAdjustment

            // Accuracy is looked up only when unset or negative, which also keeps the pow calls
            // below from getting a negative exponent.
            if (transaction.accuracy == null || transaction.accuracy!! <= -1) {
                transaction.accuracy = CurrencyUtils.getCurrencyDecimal(
                    transaction.currency!!,
                    walletApplication.deviceId!!,
                    transaction.flag
                )
            }
            val accuracy = transaction.accuracy!!
            // Converts the amount to integer base units, e.g. 1.5 at accuracy 6 gives 1500000.
            // toBigIntegerExact throws ArithmeticException if digits remain past the accuracy.
            val amount: BigInteger =
                transaction.amountDecimal.multiply(BigDecimal.TEN.pow(accuracy)).toBigIntegerExact()
            // The fee is the per-byte rate times the trial size, e.g. 0.0001 × 200 bytes = 0.02,
            // which becomes 20000 at accuracy 6.
            val fee: BigDecimal = feeCalculator.calculateFee(transaction)
            val feeBigInteger: BigInteger =
                fee.multiply(BigDecimal.TEN.pow(accuracy)).toBigIntegerExact()
            // Both serverTime() and epochAdjustment are divided by 1000, giving seconds from the
            // chain's epoch, two hours ahead. For example, serverTime 10000000 and epochAdjustment
            // 4000000 give 10000 + 7200 - 4000 = 13200.
            val deadline = serverTime() / 1000 + 7200 - epochAdjustment / 1000
            return XymTxParams(
                transaction.targetAddress,
                feeBigInteger,
                transaction.memo,
                deadline,
                generationHash,
                amount,
                null
            )
        }
    }

    /**
     * Defines the shape of extraData. GetXymChainParamsHandler writes it and getTxParams parses
     * it, so the JSON names must match on both sides.
     */
    data class XymExtraData(
        @SerializedName("generation_hash") val generationHash: String,
        @SerializedName("epoch_adjustment") val epochAdjustment: Long
    )

    /**
     * Each value is fetched on first access, and runBlocking blocks the calling thread while it
     * does. Kotlin's default lazy lets one thread run the fetch and does not cache a thrown
     * exception, so a failed fetch is retried on the next access.
     */
    object XymChainParamsCache {

        val generationHash: String by lazy {
            runBlocking {
                getGenerationHash()
            }
        }
        val epochAdjustment: Long by lazy {
            runBlocking {
                getEpochAdjustment()
            }
        }

        /**
         * Returns data only on a successful response. A non-success response throws a new
         * Exception, and a request exception is logged and rethrown; getEpochAdjustment follows
         * the same pattern.
         */
        private suspend fun getGenerationHash(): String {
            try {
                val response = ApiService.rpc.xymGetGenerationHash(Params(Any()))
                if (response.success) {
                    return response.data
                }
            } catch (e: Exception) {
                lwarn(this::class.java.simpleName, e.stackTraceToString())
                throw e
            }
            throw Exception("获取XYM generation hash失败")
        }

        private suspend fun getEpochAdjustment(): Long {
            try {
                val response = ApiService.rpc.xymGetEpochAdjustment(Params(Any()))
                if (response.success) {
                    return response.data
                }
            } catch (e: Exception) {
                lwarn(this::class.java.simpleName, e.stackTraceToString())
                throw e
            }
            throw Exception("获取XYM epoch time失败")
        }
    }

    private class XymFeeCalculator(private val walletApplication: AbsWalletApplication) : FeeCalculator() {

        /**
         * Logs and rethrows any failure from sizing or signing.
         */
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            return try {
                transaction.feeDecimal.multiply(calculateTxSize(transaction).toBigDecimal())
            } catch (e: Exception) {
                lwarn(this::class.java.simpleName, e.stackTraceToString())
                throw e
            }
        }

        // Signs a trial transaction with the chain params and returns its size in bytes
        private fun calculateTxSize(transaction: Transaction): Int {
            val epochAdjustment = XymChainParamsCache.epochAdjustment
            val generationHash = XymChainParamsCache.generationHash

            // Sets accuracy on the transaction itself, so getTxParams later finds it already
            // filled.
            if (transaction.accuracy == null || transaction.accuracy!! <= -1) {
                transaction.accuracy =
                    CurrencyUtils.getCurrencyDecimal(transaction.currency!!, walletApplication.deviceId!!, transaction.flag)
            }
            val amount: BigInteger =
                transaction.amountDecimal.multiply(BigDecimal.TEN.pow(transaction.accuracy!!)).toBigIntegerExact()
            // In shard-wallet mode the key is the first tempPrivateKeys entry with the same
            // currency, and first throws NoSuchElementException when none matches. Otherwise the
            // source address key is used, as in signing.
            val privateKey = if (walletApplication.localConfigService.isShardWallet) {
                walletApplication.tempPrivateKeys.first {
                    it.currency == transaction.currency
                }.privateKey
            } else {
                walletApplication.getAddressPrivateKey(transaction.sourceAddress)?: throw Exception("Get private key failed")
            }
            // The trial puts the per-byte rate, not the final fee, in the fee field and uses the
            // same deadline formula as getTxParams.
            val txSign = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                privateKey,
                XymTxParams(
                    transaction.targetAddress,
                    transaction.feeDecimal.multiply (BigDecimal.TEN.pow(transaction.accuracy!!)).toBigIntegerExact(),
                    transaction.memo,
                    serverTime() / 1000 + 7200 - epochAdjustment / 1000,
                    generationHash,
                    amount,
                    null
                ),
                walletApplication.isDebug
            )
            // The size is the byte count of the decoded hex, e.g. a 400-character string gives
            // 200.
            return txSign.decodeHex().size
        }
    }
}

/**
 * Decodes a fixed hex transaction, then prints its byte length and the int in its first four bytes
 * read little-endian, so the two values can be compared.
 */
@Throws(IOException::class)
fun main() {
    val xhex =
        "BD00000000000000F0EF529ACAD65A1F89AB02347A65C46CA8B46978702BE3DE1CBDD830DF5C670FE462B6D605B89D8313735CC15C6FB27EDB0E2CD9325C274793FFD6B32589EF030DB671C1FD627E213EA4FF887727A4B222BB8E40C1E0EFD627EB81BBF448C112000000000198544180841E0000000000303D6B0720000000B172CA70B309B214000000000000000000000000000000000D0001000000000012F85E7D4760365080969800000000000074657374206D657373616765"
    val xbs = xhex.decodeHex()
    // DataInputStream.readInt reads big-endian, hence the reverseBytes below.
    val inputStream = DataInputStream(xbs.toByteArray().inputStream())
    println(xhex.decodeHex().size)
    // the size field is little-endian
    val size = Integer.reverseBytes(inputStream.readInt())
    println(size)
}
