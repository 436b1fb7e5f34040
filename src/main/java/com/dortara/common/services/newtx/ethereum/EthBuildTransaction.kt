/*
 * Builds, prices, signs and stores outgoing Ethereum-style transactions by linking a chain of
 * handlers, each of which passes its transactions on through nextHandler only when its own step
 * succeeds. Ethereum subclasses supply a nonce step, a signing step and fee calculators. Gas price
 * travels in feeDecimal (wei) and gas limit in the trxExtData JSON, and both signers and
 * calculators read them back. The nonce handler must run before signing, because signing parses
 * extraData as the nonce. Shard wallets serialise the parameters instead of signing locally, and
 * EIP-1559 variants price by base plus priority fee.
 */
package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.EthTrxExtraData
import com.dortara.common.db.Transaction
import com.dortara.common.exception.EstimateGasException
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsEstimateGas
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
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.equalsNum
import com.dortara.common.serverTime
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert
import wallet.common.constant.Constants
import wallet.domain.EthDecodeTransaction
import wallet.proxy.libobj.Erc20TxParams
import wallet.proxy.libobj.EthTxParams
import wallet.proxy.libobj.TxParams

open class EthBuildTransaction(walletApplication: AbsWalletApplication) :
    BaseBuildTransaction(walletApplication) {

    /**
     * Each read of this property returns a new EthFeeCalculator.
     */
    override val feeCalculator: FeeCalculator
        get() = EthFeeCalculator()
    /**
     * Shard wallets get a handler that only stores the transaction parameters; other wallets sign
     * locally with the source address key.
     */
    override fun getCurrencySignHandler(): TransactionHandler = if (walletApplication.localConfigService.isShardWallet) {
            EthShardSignTransactionHandler(walletApplication)
        } else {
            EthSignTransactionHandler(walletApplication)
        }

    /**
     * A transaction drops out of the chain at any handler that does not forward it, so later steps
     * such as saving only see the survivors.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder() //广播交易
            .next(BroadcastTxHandler(walletApplication))
            //校验数据
            .next(ValidateTxDataHandler(walletApplication))
            //计算手续费
            .next(FeeHandler(walletApplication))
            //分组收款地址
            .next(GroupByAddressHandler(walletApplication))
            //计算发送地址最大能发送的币种数量
            .next(CalculateAvailableBalanceHandler(walletApplication))
            //余额预警 不足
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            //获取额外参数
            .next(getExtraDataHandler())
            //签名交易
            .next(getCurrencySignHandler())
            //插入记录
            .next(SaveTransactionHandler(walletApplication)).build()

    }

    override fun getExtraDataHandler(): TransactionHandler = GetNonceHandler(walletApplication)

    /**
     * Signs one transaction at a time and forwards each signed one on its own, so one rejected
     * transaction does not stop the others in the batch.
     */
    open class EthSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { transaction ->
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }


        // A fee below 1 that is not zero is logged and the transaction is rejected without
        // signing; a zero fee passes this check.
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            if (transaction.feeDecimal.compareTo(BigDecimal.ONE) < 0
                && transaction.feeDecimal.compareTo(BigDecimal.ZERO) != 0
            ) {
                linfo(
                    this@EthSignTransactionHandler::class.java.simpleName,
                    "GasPriceWarning:" + transaction.recordId + "---------" + transaction.feeDecimal.toPlainString() + "---" + transaction.feeDecimal.toBigInteger()
                )
                return false
            }
            val txParams: TxParams = getTxParams(transaction)
            val currency = transaction.currency!!
            // A missing private key throws rather than returning false, so it escapes doWork
            // instead of only skipping this transaction.
            val privateKey = walletApplication.getAddressPrivateKey(
                transaction.sourceAddress
            ) ?: throw Exception("Get private key failed")
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                currency, privateKey,
                txParams, walletApplication.isDebug
            )
            // The time is stamped only after hexStr is set, so a transaction with a transaction
            // time here always carries signed data.
            transaction.transactionTime = serverTime()
            return true
        }

        // Reads back what earlier handlers stored: extraData holds the nonce as text, so it must
        // be set and numeric or toLong throws.
        override suspend fun getTxParams(transaction: Transaction): EthTxParams {
            val nonce: Long = transaction.extraData!!.toLong()
            val toAddress = transaction.targetAddress
            val amount = transaction.amountDecimal
            // Any fractional part of the gas price is cut off, for example 20000000000.7 becomes
            // 20000000000.
            val gasPrise = transaction.feeDecimal.toBigInteger()
            // The stored gasLimit from trxExtData takes precedence over the default ETH limit.
            val gasLimit =
                if (transaction.trxExtData.isNullOrEmpty()) Constants.GasLimit.ETH else Gson().fromJson(
                    transaction.trxExtData,
                    EthTrxExtraData::class.java
                ).gasLimit.toBigInteger()

            return EthTxParams(toAddress, amount, nonce, gasPrise, gasLimit)
        }

    }

    class EthShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        EthSignTransactionHandler(walletApplication) {

        /**
         * A nonzero fee of at most 1 is logged and rejected.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            if (transaction.feeDecimal.compareTo(BigDecimal.ONE) < 1
                && transaction.feeDecimal.compareTo(BigDecimal.ZERO) != 0
            ) {
                linfo(
                    this@EthShardSignTransactionHandler::class.java.simpleName,
                    "GasPriceWarning:" + transaction.recordId + "---------" + transaction.feeDecimal.toPlainString() + "---" + transaction.feeDecimal.toBigInteger()
                )
                return false
            }
            val txParams: TxParams = getTxParams(transaction)
            // Stores the parameters as JSON in place of signing, so hexStr and transactionTime are
            // left unchanged.
            transaction.txParams = txParams.toJson()
            return true
        }

    }

    /**
     * The fee is the gas price multiplied by the gas limit, converted from wei to ether.
     */
    protected class EthFeeCalculator : FeeCalculator() {
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {

            // With a gas price of 20000000000 wei and a gas limit of 21000, transFee is
            // 420000000000000 wei, which is 0.00042 ether.
            val transFee: BigDecimal = if (transaction.trxExtData.isNullOrEmpty()) {
                transaction.feeDecimal.multiply(BigDecimal(Constants.GasLimit.ETH))
            } else {
                transaction.feeDecimal.multiply(
                    Gson().fromJson(
                        transaction.trxExtData,
                        EthTrxExtraData::class.java
                    ).gasLimit
                )
            }
            return Convert.fromWei(transFee, Convert.Unit.ETHER)
        }
    }

    /**
     * Supplies the nonce that signing later reads from extraData.
     */
    private class GetNonceHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), GetExtraDataInterface {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            // A null or empty nonce drops the transaction from the chain, so it is neither signed
            // nor saved.
            transactions.forEach { transaction ->
                getExtraData(transaction)?.apply {
                    if (this.isNotEmpty()) {
                        transaction.extraData = this
                        nextHandler?.handleTx(currency, listOf(transaction))

                    }
                }
            }
        }

        override suspend fun getExtraData(transaction: Transaction): String? {
            // Accelerated transactions keep the nonce they already carry, so the replacement
            // reuses it.
            if (transaction.accelerate) {
                return "${transaction.extraData}"
            }
            // Only asks the record service when no nonce is stored; a null answer becomes an empty
            // string, which doWork then drops.
            if (transaction.extraData.isNullOrEmpty()) {
                val nonce = walletApplication.recordService
                    .getNonce(transaction.currency!!, transaction)
                return nonce?.toString() ?: ""

            }
            return transaction.extraData

        }

    }

    /**
     * Prices transactions in groups that share a flag, so the base fee is fetched once per flag
     * and each group moves on as a batch.
     */
    class Eip1559FeeHandler(walletApplication: AbsWalletApplication) :
        FeeHandler(walletApplication) {
        override suspend fun doWork(
            currency: String,
            transactions: Collection<Transaction>
        ) {
            val transactionMap = transactions.groupBy {
                // A null flag throws at flag!! below.
                it.flag
            }
            transactionMap.forEach { (flag, txList) ->
                if (setFee(currency, flag!!, txList)) {
                    nextHandler?.handleTx(currency, txList)
                }
            }
        }

        /**
         * Returns false, after logging the error code on every transaction in the group, when the
         * fee lookup fails or returns nothing.
         */
        private suspend fun setFee(currency: String, flag: String, txList: List<Transaction>): Boolean {
            val feeResult = FeeService.getEvmBaseFee(
                currency,
                flag, walletApplication
            )
            linfo("setFee", "flag=$flag,feeResult=${feeResult.toJson()}")
            if (feeResult == null || !feeResult.success) {
                // Result code 3025 is logged as error "18"; any other failure is logged as "2".
                if (feeResult?.code == 3025) {
                    updateErrorLog("18", *txList.toTypedArray())
                } else {
                    updateErrorLog("2", *txList.toTypedArray())
                }
                return false
            }
            txList.forEach { transaction ->

                if (!transaction.accelerate && transaction.feeDecimal.equalsNum(BigDecimal.ZERO)) {
                    // The gas price is the base fee plus the priority fee, for example 30 plus 2
                    // gives "32".
                    transaction.feeStr = feeResult.data.baseFeePerGasInt.add(
                        feeResult.data.priorityFeePerGasInt
                    ).toString()
                    // Replacing trxExtData drops any gasLimit stored there earlier, so fee
                    // calculators fall back to their default or an estimate.
                    transaction.trxExtData = EthTrxExtraData(
                        baseFeePerGas = feeResult.data.baseFeePerGas,
                        priorityFeePerGas = feeResult.data.priorityFeePerGas
                    ).toJson()

                }
            }
            return true
        }

    }

    /**
     * Prices a transaction as feeDecimal times a gas limit from getExtraFee, converted from wei to
     * ether.
     */
    class Eip1559FeeCalculator(walletApplication: AbsWalletApplication) : FeeCalculator() {
        private val walletApplication: AbsWalletApplication = walletApplication
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val runBlocking = runBlocking {
                getExtraFee(transaction)
            }
            val transFee = transaction.feeDecimal.multiply(BigDecimal(runBlocking))
            return Convert.fromWei(transFee, Convert.Unit.ETHER)
        }

        /**
         * Finds the gas limit: the cached FeeService value, a stored limit, or a fresh RPC
         * estimate.
         */
        override suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean): BigInteger {
            if (useCachedResult) {
                return FeeService.getExtraFee(transaction, walletApplication)
            }
            val currency = transaction.currency!!
            // Tokens are estimated from their encoded call data; the main currency from a plain
            // transfer between the two addresses.
            return if (!GoCoinHelper.isMainCurrency(currency)) {
                if (!transaction.trxExtData.isNullOrEmpty()) {
                    val extraData = gson.fromJson(
                        transaction.trxExtData,
                       EthTrxExtraData::class.java
                    )
                    // toBigIntegerExact throws if the stored limit has a fractional part.
                    return extraData.gasLimit.toBigIntegerExact();
                }
                val limit = Constants.GasLimit.ERC20
                // Shard wallets take the first temporary key whose currency matches, and first
                // throws if there is none.
                val prv = if (walletApplication.localConfigService
                        .isShardWallet
                ) {
                    walletApplication.tempPrivateKeys
                        .first { address ->
                            address.currency == transaction
                                .currency
                        }
                        .privateKey
                } else {
                    walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                        ?: throw java.lang.Exception("Get private key failed")
                }
                // This transaction is signed only to get its encoded input: the nonce is fixed at
                // 0 and the limit is the ERC20 default, and the hex is never broadcast.
                val erc20Params = Erc20TxParams(
                    transaction.targetAddress,
                    transaction.amountDecimal,
                    0, transaction.feeDecimal.toBigInteger(),
                    limit,
                    transaction.accuracy!!.toLong(), transaction.flag!!
                )
                val hexStr: String =
                    GoCoinHelper.transactionByPrivateKey(
                        currency,
                        prv, erc20Params, walletApplication.isDebug
                    )
                // Decoding the signed hex gives the input data that the gas estimate needs.
                val s = GoCoinHelper.decodeTransaction(currency, hexStr)
                val ethDecodeTransaction =
                    gson.fromJson(s, EthDecodeTransaction::class.java)
                // The estimate is sent against transaction.flag with the decoded input, not
                // against the target address.
                val result = ApiService.rpc.estimateGas(
                    Params(
                        ParamsEstimateGas(
                            transaction.sourceAddress!!,
                            transaction.flag!!,
                            ethDecodeTransaction.input, currency, true
                        )
                    )
                )
                if (result.success) {
                    return result.data.gasLimit
                }
                // A failed estimate throws with the server's message and code, so callers cannot
                // get a gas limit of zero.
                throw EstimateGasException(result.msg, result.code)
            } else {
                val result = ApiService.rpc.estimateGas(
                    Params(
                        ParamsEstimateGas(
                            transaction.sourceAddress!!,
                            transaction.targetAddress,
                            null, currency
                        )
                    )
                )
                if (result.success) {
                    // The ARB1_OFFSET constant is added on top of the RPC estimate for
                    // main-currency transfers.
                    return result.data.gasLimit.add(
                        Constants.GasLimit.ARB1_OFFSET
                    )
                }
                throw EstimateGasException()
            }
        }
    }
}
