/*
 * Builds, merges and signs ERC-1155 token transfers on top of the Ethereum builder. New
 * transactions run through a chain of handlers built in init, and the fee calculator works out
 * fees from a fixed gas limit. After the base build, pending batch records that share a recordId
 * are merged into one transaction per record. That transaction then goes through a shorter chain
 * that adds extra data, signs and saves. Signing either produces a signed hex string or, for shard
 * wallets, only stores the serialized parameters.
 */
package com.dortara.common.services.newtx.ethereum

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.serverTime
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
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Convert
import wallet.common.constant.Constants
import wallet.proxy.libobj.Erc1155BatchData
import wallet.proxy.libobj.Erc1155TxParams
import java.math.BigDecimal
import java.math.BigInteger

class Erc1155BuildTransaction(walletApplication: AbsWalletApplication) : EthBuildTransaction(walletApplication) {


    /**
     * Handlers run in the listed order, each passing its transactions on to the next. The fee
     * calculator is handed to both the fee-availability and amount checks, and signing comes just
     * before saving.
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
     * Every fee is based on the fixed Constants.GasLimit.ERC20 gas limit, whatever the transaction
     * or cache flag.
     */
    private class Erc1155FeeCalculator : FeeCalculator() {
        override suspend fun getExtraFee(transaction: Transaction, useCachedResult: Boolean): BigInteger {
            return Constants.GasLimit.ERC20
        }

        /**
         * feeDecimal is multiplied by the gas limit and the result is converted from wei to ether.
         * For example, 2,000,000,000 times a gas limit of 60,000 gives 1.2e14 wei, which is
         * 0.00012 ether.
         */
        override suspend fun calculateFee(transaction: Transaction): BigDecimal {
            val gasLimit = runBlocking { getExtraFee(transaction) }
            val feeCoin = transaction.feeDecimal.multiply(BigDecimal(gasLimit))
            return Convert.fromWei(feeCoin, Convert.Unit.ETHER)
        }
    }

    /**
     * Each read of this property builds a new Erc1155FeeCalculator instance.
     */
    override val feeCalculator: FeeCalculator
        get() = Erc1155FeeCalculator()

    /**
     * 合并NFT批量交易
     * @param currency 区块链
     */
    private suspend fun mergeNftBatchTransactions(currency: String) {
        // A null or empty result means there is nothing to merge, and the method returns before
        // any handler is built.
        val transactions = walletApplication.recordService.getUnmergedNftBatchTransactions(currency)
        if (transactions.isNullOrEmpty()) {
            return
        }
        // 批量转账签名处理器
        val handler = WorkerChainBuilder()
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
        // 根据recordId分组
        val groupedByRecordId = transactions.groupBy { it.recordId }
        // Each recordId yields at most one merged transaction, built from all of that record's
        // rows.
        for ((recordId, transactions1) in groupedByRecordId) {
            val nftBatchDataList = mutableListOf<Erc1155BatchData>()
            // 根据tokenId去重, 同一个tokenId 需要合并数量
            for (tx in transactions1) {
                // The lookup compares the BigInteger token id in its string form against the
                // record's raw tokenId string.
                val find = nftBatchDataList.find { it.tokenId.toString() == tx.tokenId }
                if (find != null) {
                    // A duplicate token id swaps in a new entry with the summed amount. For
                    // example, rows (5, 2), (5, 3) and (7, 1) become [(5, 5), (7, 1)].
                    // toBigIntegerExact throws if an amount has a fractional part.
                    nftBatchDataList[nftBatchDataList.indexOf(find)] =
                        Erc1155BatchData(find.tokenId, find.amount.add(tx.amountDecimal.toBigIntegerExact()))
                } else {
                    nftBatchDataList.add(
                        Erc1155BatchData(
                            BigInteger(tx.tokenId!!),
                            tx.amountDecimal.toBigIntegerExact()
                        )
                    )
                }
            }
            // When this returns null, the group is neither signed nor deleted, so its rows remain
            // for a later run.
            var transaction = walletApplication.recordService.generateNftBatchTransaction(
                transactions1,
                nftBatchDataList
            )
            if (transaction != null) {
                // Source rows are deleted only after handleTx returns. If signing or saving
                // throws, the rows are kept unmerged.
                handler.handleTx(currency, listOf(transaction))
                walletApplication.recordService.deleteMergedNftBatchTx(transactions1)
                linfo(
                    TAG,
                    "$currency 合并NFT交易 ${transactions.map { it.recordId }.toJson()} 成功"
                )
            }
        }

    }

    /**
     * The regular build chain runs first, and the batch merge runs after it on every build.
     */
    override suspend fun beginBuild(currency: String) {
        super.beginBuild(currency)
        // 合并NFT批量交易
        mergeNftBatchTransactions(currency)
    }


    /**
     * Signs each transaction separately and forwards only those that were handled to the next
     * handler.
     */
    internal open class Erc1155SignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication),
        SignTransactionInterface {

        /**
         * Type 14 transactions skip signing entirely. A signTransaction result of false drops that
         * transaction from the rest of the chain, and an exception stops the whole loop.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                // 类型14的交易不在此签名, 直接交给下一个处理器
                if (transaction.type == 14) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                } else if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * Throws when no private key is found for the source address. On success it fills hexStr
         * and stamps transactionTime with the server time.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val txParams = getTxParams(transaction)
            val currency = transaction.currency!!
            val addressPrivateKey = walletApplication.getAddressPrivateKey(transaction.sourceAddress)
                ?: throw Exception("Get private key failed")
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(
                currency,
                addressPrivateKey,
                txParams,
                walletApplication.isDebug
            )
            transaction.transactionTime = serverTime()
            return true
        }

        /**
         * A stored nftBatchData JSON list is used when present. Otherwise the list is a single
         * entry built from tokenId and amountDecimal, which throws when tokenId is null or not
         * numeric. extraData is parsed as a Long.
         */
        override suspend fun getTxParams(transaction: Transaction): Erc1155TxParams {
            val erc20TxParams = Erc1155TxParams(
                transaction.targetAddress,
                transaction.extraData!!.toLong(),
                transaction.feeDecimal.toBigInteger(),
                Constants.GasLimit.ERC20,
                transaction.flag!!,
                transaction.sourceAddress!!,
                transaction.nftBatchData?.let { parseNftBatchData(it) } ?: listOf(
                    Erc1155BatchData(
                        BigInteger(transaction.tokenId!!), transaction.amountDecimal.toBigIntegerExact()
                    )
                )
            )
            return erc20TxParams
        }

        /**
         * Parses the JSON into a list of Erc1155BatchData through Gson's TypeToken.
         */
        private fun parseNftBatchData(batchDataJson: String): List<Erc1155BatchData>? {
            return gson.fromJson(batchDataJson, object : TypeToken<List<Erc1155BatchData>>() {}.type)
        }
    }

    // 签名处理器
    override fun getCurrencySignHandler(): TransactionHandler {
            // The local config's isShardWallet flag picks the shard variant, which stores
            // parameters instead of signing.
            return if (walletApplication.localConfigService.isShardWallet) {
                Erc1155ShardSignTransactionHandler(walletApplication)
            } else {
                Erc1155SignTransactionHandler(walletApplication)
            }
        }

    /**
     * Reuses the parent's doWork and getTxParams but replaces signing with storing the parameters
     * as JSON.
     */
    private class Erc1155ShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        Erc1155SignTransactionHandler(walletApplication) {

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            // 手续费小于1时不处理, 否则只保存交易参数, 不签名
            if (transaction.feeDecimal < BigDecimal.ONE) {
                return false
            }
            transaction.txParams = getTxParams(transaction).toJson()
            return true
        }

    }

}
