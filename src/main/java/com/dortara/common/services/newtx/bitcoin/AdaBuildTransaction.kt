/*
 * Builds and signs ADA transactions by reusing the Bitcoin builder and swapping in an ADA signing
 * handler. init links broadcast, validation, fee, group-by-address, extra data, signing and save
 * handlers into one chain. The signing handler reads the unspent outputs stored as JSON in
 * extraData, fetches a slot number and fee constants, and signs with the source address's private
 * key. It then decodes the signed hex to update the extra data and unspent records, and forwards
 * the transaction.
 */
package com.dortara.common.services.newtx.bitcoin

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.net.AdaSlotNo
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.serverTime
import com.dortara.common.services.FeeService
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SignTransactionInterface
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import wallet.proxy.libobj.AdaTxParams
import wallet.proxy.libobj.Receiver
import wallet.proxy.libobj.Unspent

/**
 * 功能描述 构建ADA交易链，主要实现继承及签名交易
 */
open class AdaBuildTransaction(walletApplication: AbsWalletApplication) : BtcBuildTransaction(walletApplication) {

    /**
     * init places this handler after the extra data handler and before SaveTransactionHandler, so
     * subclasses can change signing by overriding this method alone.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
        return AdaSignTransactionHandler(walletApplication)
    }

    override fun init(): TransactionHandler {
        // 添加处理器
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    /**
     * ADA 签名实现
     */
    open class AdaSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {

        /**
         * Transactions are signed one at a time and forwarded as single-element lists, so each
         * signed transaction reaches the next handler before the next one is signed.
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            transactions.forEach { tx ->
                val result = signTransaction(tx)
                // signTransaction either returns true or throws, so an error stops the loop
                // instead of skipping a transaction.
                if (result) {
                    nextHandler?.handleTx(currency, listOf(tx))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            // The unspends returned here are filtered the same way as the inputs inside params, so
            // both describe the same outputs.
            val (unspends, params) = getPreSignData(transaction)
            val signHex = GoCoinHelper.transactionByPrivateKey(
                transaction.currency!!,
                walletApplication.getAddressPrivateKey(transaction.sourceAddress) ?: throw Exception("Get private key failed"),
                params,
                walletApplication.isDebug
            )
            // The block's last expression, true, becomes the return value of signTransaction.
            return runBlocking {
                // 解析签名后的交易，并将结果更新数据库extra_data及unspend表
                val decoded = GoCoinHelper.decodeAdaTx(signHex) ?: throw Exception("Decode ADA transaction failed")
                // Only decoded entries whose address equals the source address are kept and given
                // status 1 before they are stored.
                val spent = decoded.filter { it.address == transaction.sourceAddress }
                spent.forEach { it.status = 1 }

                // 更新extra_data
                walletApplication.recordService.updateExtData(transaction, spent)

                // 释放资源
                walletApplication.unspentService.saveUnspent(transaction.sourceAddress!!, unspends, spent)
                // hexStr and transactionTime are set only after both database updates succeed, so
                // an earlier exception leaves the transaction without a signed hex.
                transaction.hexStr = signHex
                transaction.transactionTime = serverTime()
                true
            }
        }

        /**
         * 交易签名需要的参数
         */
        suspend fun getPreSignData(transaction: Transaction): Pair<List<Unspend>, AdaTxParams> {
            val params = getTxParams(transaction)
            // extraData must hold a JSON array of Unspend; entries with a null or empty hash are
            // dropped so they never become inputs.
            val unspends = Gson().fromJson<List<Unspend>>(
                transaction.extraData, object : TypeToken<List<Unspend>>() {}.type
            ).filter { !it.hash.isNullOrEmpty() }
            return Pair(unspends, params)
        }

        override suspend fun getTxParams(transaction: Transaction): AdaTxParams {
            val unspends = Gson().fromJson<List<Unspend>>(
                transaction.extraData, object : TypeToken<List<Unspend>>() {}.type
            ).filter { !it.hash.isNullOrEmpty() }

            // 查询节点上最新的 slot 号并加 3000
            val slotNo = runBlocking {
                val result = ApiService.rpc.getAdaLastSlotNo(Params(Any()))
                if (result.success) {
                    (result.data as AdaSlotNo).slotNo!! + 3000
                } else {
                    // A failed slot query throws, which aborts signing for this transaction.
                    throw Exception("Get Ada slot num failed ")
                }
            }

            var total = BigDecimal.ZERO
            val utxo = unspends.map {
                Unspent().apply {
                    this.address = it.address
                    // The non-null assertion holds because entries without a hash were filtered
                    // out above.
                    this.txHash = it.hash!!
                    this.txOutputN = it.outputNo
                    this.txValue = it.valueDecimal
                }.also { _ -> total = total.add(it.valueDecimal) }
            }

            // The transaction has exactly one receiver, carrying the target address and the full
            // amountDecimal.
            val receiver = Receiver().apply {
                this.address = transaction.targetAddress
                this.value = transaction.amountDecimal
            }

            // ADA 手续费常量
            val params = runBlocking {
                FeeService.getAdaFeeConstants()
            }

            // The two fee constants are passed in pair order, first then second, after the slot
            // number, inputs and receiver list.
            return AdaTxParams(slotNo, utxo, listOf(receiver), BigDecimal(params.first), BigDecimal(params.second))
        }

    }

}
