/*
 * Builds, signs and saves ERC-721 token transfers by reusing the Ethereum build flow with its own
 * fee calculator and signing step. init links handlers so that transactions pass in order through
 * fetching, validation, grouping, fee and balance checks, extra-data lookup, signing and saving.
 * Fees are the per-transaction price in feeDecimal times the fixed ERC20 gas limit, converted from
 * wei to ether. Shard wallets skip local signing and store serialized parameters, while other
 * wallets store a signed hex string.
 */
package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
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
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert
import wallet.common.constant.Constants
import wallet.proxy.libobj.Erc721TxParams
import java.math.BigDecimal
import java.math.BigInteger

class Erc721BuildTransaction(walletApplication: AbsWalletApplication) : EthBuildTransaction(walletApplication) {

    /**
     * The getter builds a new calculator on every access, so the two handlers in init each get
     * their own instance.
     */
    override val feeCalculator: FeeCalculator get() {
        return Erc721FeeCalculator(walletApplication)
    }

    /**
     * The shard-wallet setting is read each time this is called, so the handler type depends on
     * the configuration when init runs.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return when {
            walletApplication.localConfigService.isShardWallet -> Erc721ShardSignTransactionHandler(walletApplication)
            else -> Erc721SignTransactionHandler(walletApplication)
        }
    }

    private class Erc721ShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        Erc721SignTransactionHandler(walletApplication) {

        /**
         * A fee below one fails the check, and that transaction is not passed on. Otherwise only
         * the JSON parameters are stored and hexStr stays unset.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            if (transaction.feeDecimal < BigDecimal.ONE) {
                return false
            }
            transaction.txParams = getTxParams(transaction).toJson()
            return true
        }
    }

    open class Erc721SignTransactionHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication),
        SignTransactionInterface {

        /**
         * 逐条签名，签名成功的交易交给下一个处理器
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // Each transaction is passed on alone as a one-element list, so a failed signature
            // drops only that one. An exception from signTransaction ends the loop for the rest.
            transactions.forEach { transaction ->
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * A null extraData, tokenId, sourceAddress or flag throws here. A non-numeric extraData or
         * tokenId fails to parse, and feeDecimal loses its fraction when it becomes a BigInteger.
         */
        override suspend fun getTxParams(transaction: Transaction): Erc721TxParams {
            return Erc721TxParams(
                transaction.targetAddress,
                transaction.amountDecimal,
                transaction.extraData!!.toLong(),
                transaction.feeDecimal.toBigInteger(),
                Constants.GasLimit.ERC20,
                transaction.tokenId!!.toBigInteger(),
                transaction.sourceAddress!!,
                transaction.flag!!
            )
        }

        /**
         * This returns false in no case. A missing private key throws, and on success the signed
         * hex and the server time are written back onto the transaction.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            val currency = transaction.currency!!
            val address = transaction.sourceAddress
            val privateKey = walletApplication.getAddressPrivateKey(address)
                ?: throw  Exception("Get private key failed")
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                currency,
                privateKey,
                txParams,
                walletApplication.isDebug
            )
            transaction.transactionTime = serverTime()
            return true
        }
    }

    /**
     * ExtraData is fetched just before signing because getTxParams reads it. Fee and balance
     * checks come before signing, so only affordable transactions reach the signer and then the
     * save step.
     */
    override fun init(): TransactionHandler {
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))  // 广播交易
            .next(GetWaitingBuildTxHandler(walletApplication))  // 获取待发出的交易
            .next(ValidateTxDataHandler(walletApplication))  // 验证交易列表
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))  // 按交易地址重新分组
            .next(CalculateAvailableFeeHandler(walletApplication, feeCalculator))  // 计算并获取地址可以支付手续费的列表
            .next(GroupByFlagHandler(walletApplication))  // 按照交易的【BuildTxFlag】重新分组
            .next(CalculateAvailableBalanceHandler(walletApplication))  // 计算可用余额
            .next(AmountCheckHandler(walletApplication, feeCalculator))  // 检查交易金额
            .next(getExtraDataHandler())  // 执行获取ExtraData
            .next(getCurrencySignHandler())  // 交易签名
            .next(SaveTransactionHandler(walletApplication))  // 保存交易
            .build()
    }

    private class Erc721FeeCalculator(val walletApplication: AbsWalletApplication) : FeeCalculator() {
        /**
         * useCachedResult is ignored, and the extra fee is always the fixed ERC20 gas limit.
         */
        override suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean): BigInteger {
            return Constants.GasLimit.ERC20
        }

        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val gasLimit = runBlocking { getExtraFee(transaction) }
            // For example, a price of 20,000,000,000 wei and a gas limit of 100,000 give 2e15 wei,
            // which is 0.002 ether.
            val totalFee = transaction.feeDecimal.multiply(BigDecimal(gasLimit))
            return Convert.fromWei(totalFee, Convert.Unit.ETHER)
        }
    }

}
