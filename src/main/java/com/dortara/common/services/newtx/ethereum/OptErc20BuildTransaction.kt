/*
 * Extends the ERC-20 transaction builder with a fee calculator that adds a separately fetched L1
 * fee to the usual gas-limit-times-price fee. calculateFee takes the gas limit from the
 * transaction's stored JSON extra data when present, or from getExtraFee otherwise. Unless the
 * transaction is being accelerated, it then asks OptBuildTransaction.OptL1FeeCache for the L1
 * part. The total is converted from wei to ether, while the private getL1Fee builds an unsigned
 * transaction and requests the L1 fee from the RPC service itself.
 */
package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.Transaction
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetL1Fee
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert
import wallet.proxy.libobj.Erc20TxParams
import java.math.BigDecimal
import java.math.BigInteger

open class OptErc20BuildTransaction(override val walletApplication: AbsWalletApplication) :
    Erc20BuildTransaction(walletApplication) {
    /**
     * A new calculator instance is created on each read of this property, so nothing is kept
     * between calls.
     */
    override val feeCalculator: FeeCalculator get() {
        return OptErc20FeeCalculator(walletApplication)
    }

    private class OptErc20FeeCalculator(walletApplication: AbsWalletApplication) :
        Erc20FeeCalculator(walletApplication) {
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val gasLimit: BigDecimal
            // Null and empty extra data both fall through to getExtraFee.
            if (transaction.trxExtData?.isNotEmpty() == true) {
                // Use gas from transaction
                gasLimit =
                    Gson().fromJson(transaction.trxExtData, EthTrxExtraData::class.java).gasLimit
            } else {
                gasLimit = runBlocking {
                    getExtraFee(transaction).toBigDecimal()
                }
            }

            var gasFee: BigDecimal
            if (transaction.accelerate) {
                // Accelerating the transaction, the stored fee is used as it is
                gasFee = transaction.feeDecimal
            } else {
                val l1Fee = runBlocking {
                    OptBuildTransaction.OptL1FeeCache.getL1Fee(transaction, walletApplication).toBigDecimal()
                }
                // Worked example in wei: an L1 fee of 1000, fee 2 and gas limit 50000 give 1000 +
                // 100000 = 101000, which the conversion below turns into 1.01E-13 ether.
                gasFee = l1Fee + transaction.feeDecimal.multiply(gasLimit)
            }

            return Convert.fromWei(gasFee, Convert.Unit.ETHER)
        }

        private suspend fun getL1Fee(transaction: Transaction): BigInteger {
            // A missing or non-numeric extraData gives nonce 0.
            val nonce = transaction.extraData?.toLongOrNull() ?: 0L
            val gasLimitHex: BigInteger
            if (transaction.trxExtData?.isNotEmpty() == true) {
                // Use gas from transaction
                gasLimitHex =
                    Gson().fromJson(transaction.trxExtData, EthTrxExtraData::class.java).gasLimit.toBigInteger()
            } else {
                gasLimitHex = getExtraFee(transaction)
            }
            // Currency, accuracy and flag are asserted non-null, so a transaction lacking any of
            // them throws before any request is sent.
            val rawTransaction = GoCoinHelper.generateUnsignedTransaction(
                transaction.currency!!,
                Erc20TxParams(
                    transaction.targetAddress,
                    transaction.amountDecimal,
                    nonce,
                    transaction.feeDecimal.toBigInteger(),
                    gasLimitHex,
                    transaction.accuracy!!.toLong(),
                    transaction.flag!!
                ),
                walletApplication.isDebug
            )
            // Request failures are logged with their stack trace and rethrown to the caller.
            val response = try {
                ApiService.rpc.opGetL1Fee(
                    Params(
                        ParamsGetL1Fee(
                            rawTransaction, transaction.currency!!, walletApplication.deviceId!!
                        )
                    )
                )
            }
            catch (e: Exception) {
                lwarn(javaClass.simpleName, e.stackTraceToString())
                throw e
            }

            try {
                if (response.success) {
                    // A non-numeric l1Fee string makes BigInteger throw, which is logged and
                    // rethrown like a request failure.
                    return BigInteger(response.data.l1Fee)
                }
            }
            catch (e: Exception) {
                lwarn(javaClass.simpleName, e.stackTraceToString())
                throw e
            }
            // Reached when the response reports no success, so the caller gets either a fee or an
            // exception.
            throw Exception("Calculate L1 gas fee error")
        }
    }
}
