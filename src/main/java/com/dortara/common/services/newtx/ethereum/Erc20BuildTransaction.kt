/*
 * Builds, prices and signs ERC-20 transactions by extending the Ethereum build flow with its own
 * handler chain. init links a fixed sequence of handlers, each passing transactions on to the
 * next. The fee calculator handed to the fee, amount-check and sign stages works out the gas limit
 * and the total fee. The sign stage either signs locally with the source address's private key or,
 * for shard wallets, only stores serialized parameters. Gas limits come from the transaction's
 * stored extra data when present, otherwise from a node estimateGas call fed with the input of a
 * locally signed trial transaction.
 */
package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.gson
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.Transaction
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsEstimateGas
import com.dortara.common.net.ResultEstimateGas
import com.dortara.common.net.ResultEvmBaseFee
import com.dortara.common.services.FeeService
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CalculateAvailableFeeHandler
import com.dortara.common.services.newtx.FeeCalculator
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GetWaitingBuildTxHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.GroupByFlagHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SignTransactionInterface
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.web3j.utils.Convert
import wallet.common.constant.Constants
import wallet.domain.EthDecodeTransaction
import wallet.proxy.libobj.Erc20Eip1559TxParams
import wallet.proxy.libobj.Erc20TxParams
import wallet.proxy.libobj.TxParams

open class Erc20BuildTransaction(walletApplication: AbsWalletApplication) :
    EthBuildTransaction(walletApplication) {

    /**
     * Returns a new Erc20FeeCalculator on every read, so each handler given feeCalculator in init
     * holds its own instance and no calculator state is shared between them.
     */
    override val feeCalculator: FeeCalculator get() {
        return Erc20FeeCalculator(walletApplication)
    }

    /**
     * The shard-wallet check is made once, when init builds the chain; shard wallets get a handler
     * that records parameters instead of a signed hex string.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return if (walletApplication.localConfigService.isShardWallet) {
            Erc20ShardSignTransactionHandler(walletApplication, feeCalculator)
        } else {
            Erc20SignTransactionHandler(walletApplication, feeCalculator)
        }
    }

    /**
     * Handlers run in the listed order, so fee, grouping, balance and amount checks happen before
     * signing, and the sign handler forwards to SaveTransactionHandler only the transactions it
     * accepts.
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

    /**
     * Keeps the parent's per-transaction forwarding and gas price guard but never reads a private
     * key at this stage.
     */
    class Erc20ShardSignTransactionHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) : Erc20SignTransactionHandler(walletApplication, feeCalculator) {
        // Stores only the transaction parameters; no hex is signed here.
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            // For example, a feeDecimal of 0.5 or 1 returns false while 0 or 2 passes; negative
            // values also fail, being non-zero and below one.
            if (transaction.feeDecimal.compareTo(BigDecimal.ZERO) != 0 &&
                transaction.feeDecimal.compareTo(BigDecimal.ONE) < 1
            ) {
                linfo(
                    TAG,
                    "GasPriceWarning:" + "${transaction.recordId}" + "---------" +
                            "${transaction.feeDecimal.toPlainString()}" + "---" +
                            "${transaction.feeDecimal.toBigInteger()}"
                )
                return false
            }
            // The parameters, including the gas limit resolved in getTxParams, are kept as JSON;
            // hexStr and transactionTime are left unchanged.
            transaction.txParams = getTxParams(transaction).toJson()
            return true
        }

    }


    /**
     * Handles transactions one at a time, forwarding each accepted one to the next handler as a
     * one-element list, so a rejected transaction is dropped without holding back the rest.
     */
    open class Erc20SignTransactionHandler(
        walletApplication: AbsWalletApplication,
        val feeCalculator: FeeCalculator
    ) : TransactionHandler(walletApplication),
        SignTransactionInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach {
                // A false result leaves the transaction out of every later stage, including
                // saving.
                if (signTransaction(it)) {
                    nextHandler?.handleTx(currency, listOf(it))
                }
            }
        }


        override suspend fun signTransaction(transaction: Transaction): Boolean {
            // A non-zero gas price of at most one is rejected.
            if (transaction.feeDecimal.compareTo(BigDecimal.ZERO) != 0 &&
                transaction.feeDecimal.compareTo(BigDecimal.ONE) < 1
            ) {
                linfo(
                    TAG,
                    "GasPriceWarning:" + "${transaction.recordId}" + "---------" +
                            "${transaction.feeDecimal.toPlainString()}" + "---" +
                            "${transaction.feeDecimal.toBigInteger()}"
                )
                return false
            }
            // Parameters are built before the dispatcher switch; resolving the gas limit may
            // itself involve signing and a node call.
            val txParams = getTxParams(transaction)
            // Signing runs on the transaction-build dispatcher; a missing private key throws
            // inside this block and the transaction gets no hex.
            val transHex = withContext(
                CoroutineUtils.DISPATCHER_TRANSACTION_BUILD + CoroutineUtils.exceptionHandler
            ) {
                GoCoinHelper.transactionByPrivateKey(
                    transaction.currency!!,
                    walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                        ?: throw Exception("Get private key failed"),
                    txParams,
                    walletApplication.isDebug
                )
            }
            // Both fields are set only after signing returns, so the stored time is server time at
            // the moment of signing.
            transaction.hexStr = transHex
            transaction.transactionTime = serverTime()
            return true
        }

        /**
         * feeDecimal is converted with toBigInteger, which drops any fraction, e.g. 20000000000.7
         * becomes 20000000000; extraData and accuracy are parsed as Long and, like flag, must be
         * non-null or the !! throws.
         */
        override suspend fun getTxParams(transaction: Transaction): TxParams {
            linfo(
                TAG,
                "GasPrice:" + "${transaction.recordId}" + "---------" +
                        "${transaction.feeDecimal.toPlainString()}" + "---" +
                        "${transaction.feeDecimal.toBigInteger()}"
            )
            // runBlocking holds the current thread until the calculator returns the gas limit used
            // as the fourth parameter.
            val extraFee = runBlocking { feeCalculator.getExtraFee(transaction) }
            val txParams = Erc20TxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                transaction.extraData!!.toLong(),
                transaction.feeDecimal.toBigInteger(),
                extraFee,
                transaction.accuracy!!.toLong(),
                transaction.flag!!
            )
            return txParams
        }
    }


    /**
     * Variant for EIP-1559 fees: a base fee and a priority fee stored on the transaction replace
     * the single gas price, while extraData, accuracy and flag are read as in the parent.
     */
    open class Erc20Eip1559SignTransactionHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) : Erc20SignTransactionHandler(walletApplication, feeCalculator) {

        override suspend fun getTxParams(transaction: Transaction): Erc20Eip1559TxParams {
            linfo(
                TAG,
                "GasPrice:" + "${transaction.recordId}" + "---------" +
                        "${transaction.feeDecimal.toPlainString()}" + "---" +
                        "${transaction.feeDecimal.toBigInteger()}"
            )
            val extraFee = runBlocking { feeCalculator.getExtraFee(transaction) }
            // trxExtData must hold JSON matching ResultEvmBaseFee here; feeDecimal is only logged
            // and not passed into the parameters.
            val feeData = Gson().fromJson(transaction.trxExtData, ResultEvmBaseFee::class.java)
            val baseFee = feeData.baseFeePerGasInt
            val priorityFee = feeData.priorityFeePerGasInt
            val txParams = Erc20Eip1559TxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                transaction.extraData!!.toLong(),
                extraFee,
                baseFee,
                priorityFee,
                transaction.accuracy!!.toLong(),
                transaction.flag!!
            )
            return txParams
        }


    }


    /**
     * Computes the gas limit for a transaction and, from it, the total fee in ether.
     */
    open class Erc20FeeCalculator(val walletApplication: AbsWalletApplication) : FeeCalculator() {
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val extraFee = runBlocking { getExtraFee(transaction) }
            // Total fee in wei is gas price times gas limit, e.g. 20000000000 wei times 60000 gas
            // gives 1.2e15 wei, which fromWei turns into 0.0012 ether.
            val fee = transaction.feeDecimal.multiply(extraFee.toBigDecimal())
            return Convert.fromWei(fee, Convert.Unit.ETHER)
        }

        override suspend fun getExtraFee(
            transaction: Transaction,
            useCachedResult: Boolean
        ): BigInteger {
            // With cached results the limit comes from FeeService, and no signing or node call
            // happens here.
            if (useCachedResult) {
                return FeeService.getExtraFee(transaction, walletApplication)
            } else {
                // Without stored extra data the node estimates the limit; with it, the stored
                // gasLimit is reused as is.
                return if (transaction.trxExtData.isNullOrEmpty()) {

                    val blocksNum = Constants.GasLimit.ERC20

                    // The trial transaction uses 0 where getTxParams passes extraData and
                    // Constants.GasLimit.ERC20 as the limit; it is signed only to obtain its input
                    // data and is never stored.
                    val txParams = Erc20TxParams(
                        transaction.targetAddress,
                        transaction.amountDecimal,
                        0,
                        transaction.feeDecimal.toBigInteger(),
                        blocksNum,
                        transaction.accuracy!!.toLong(),
                        transaction.flag!!
                    )

                    val privateKey = if (walletApplication.localConfigService.isShardWallet) {
                        // first throws NoSuchElementException when no temporary key matches the
                        // transaction's currency.
                        walletApplication.tempPrivateKeys.first {
                            it.currency == transaction.currency
                        }.privateKey
                    } else {
                        walletApplication.getAddressPrivateKey(
                            transaction.sourceAddress
                        )
                            ?: throw Exception(
                                "Get private key failed"
                            )
                    }
                    val rawTrans = GoCoinHelper.transactionByPrivateKey(
                        transaction.currency!!,
                        privateKey,
                        txParams,
                        walletApplication.isDebug
                    )
                    // Decoding the signed bytes yields the call input, which estimateGas receives
                    // together with the source address, flag and currency.
                    val rawTransJson = GoCoinHelper.decodeTransaction(
                        transaction.currency!!,
                        rawTrans
                    )
                    val decodeTransaction =
                        gson.fromJson(rawTransJson, EthDecodeTransaction::class.java)
                    val result: BaseResult<ResultEstimateGas> =
                        ApiService.rpc.estimateGas(
                            Params(
                                ParamsEstimateGas(
                                    transaction.sourceAddress!!,
                                    transaction.flag!!,
                                    decodeTransaction.input,
                                    transaction.currency!!,
                                    true
                                )
                            )
                        )
                    // On success the node's gasLimit is returned; a failure becomes
                    // EstimateGasException carrying the node's message and code.
                    return if (result.success) {
                        val gasPriceIn: BigInteger = result.data.gasLimit
                        gasPriceIn
                    } else {
                        throw EstimateGasException(result.msg, result.code)
                    }
                } else {
                    // toBigIntegerExact throws ArithmeticException if the stored gasLimit has a
                    // fractional part, e.g. 21000.5.
                    gson.fromJson(transaction.trxExtData, EthTrxExtraData::class.java)
                        .gasLimit.toBigIntegerExact()
                }
            }

        }
    }


}
