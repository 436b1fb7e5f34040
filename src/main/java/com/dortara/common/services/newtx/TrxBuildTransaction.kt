/*
 * Assembles the TRX transaction pipeline and supplies the TRX-specific handlers that run inside
 * it. Every handler receives a batch of Transaction objects and passes them on through
 * nextHandler. A transaction is dropped from the chain silently when its reference fetch or
 * signing step yields nothing. The handlers share state only through fields on each Transaction.
 * GetTrxReferenceHandler writes extraData as JSON, getTxParams parses it back into block data, and
 * signing then fills hexStr, or txParams for shard wallets. The amount-check handler throws typed
 * exceptions when bandwidth, energy, balance or resource lookups fail or fall short.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.exception.BandwidthNotEnoughException
import com.dortara.common.exception.EnergyNotEnoughException
import com.dortara.common.exception.GetBalanceFailedException
import com.dortara.common.exception.ResourceGetFailedException
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ReferenceInfo
import com.dortara.common.net.ResultTrxFeeOptions
import com.dortara.common.serverTime
import com.dortara.common.services.FeeService
import com.dortara.common.services.transaction.TrxBalanceChecker
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import wallet.proxy.libobj.Block
import wallet.proxy.libobj.TrxTxParams
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Open so subclasses can reuse the chain and override the extra-data or signing slots, which init
 * takes from the two getters.
 */
open class TrxBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {
    override fun init(): TransactionHandler {
        // The chain is built once, in this builder order. Only the reference and signing slots are
        // chosen through overridable getters.
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(TrxResetBalanceCacheHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(TrxCalculateAvailableBalanceHandler(walletApplication))
            .next(TrxAmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication))
            .build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
        return GetTrxReferenceHandler(walletApplication)
    }

    override fun getCurrencySignHandler(): TransactionHandler {
        // A shard wallet gets the handler that only serializes the parameters into tx.txParams,
        // without signing with a local private key.
        return if (walletApplication.localConfigService.isShardWallet) {
            TrxShardSignTransactionHandler(walletApplication)
        } else {
            TrxSignTransactionHandler(walletApplication)
        }
    }

    /**
     * Fetches the current chain reference for each transaction and stores it as JSON in extraData,
     * which the signing handler later parses.
     */
    protected class GetTrxReferenceHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication),
        GetExtraDataInterface {
        override suspend fun doWork(name: String, txs: Collection<Transaction>) {
            // Transactions are forwarded one at a time. A transaction whose reference comes back
            // null or empty is not forwarded, so every later handler skips it.
            for (tx in txs) {
                val result = getExtraData(tx)
                if (!result.isNullOrEmpty()) {
                    tx.extraData = result
                    nextHandler?.handleTx(name, listOf(tx))
                }
            }
        }

        override suspend fun getExtraData(tx: Transaction): String? {
            return try {
                // The request carries no transaction-specific data, so every transaction in the
                // batch triggers its own identical fetch.
                val result = ApiService.rpc.getReference(Params(Any()))
                if (result.success) {
                    // The reference is serialized with Gson here, and getTxParams deserializes it
                    // into ReferenceInfo, so both sides must agree on the field names.
                    Gson().toJson(result.data)
                } else {
                    null
                }
            } catch (e: Exception) {
                lwarn(javaClass.name, "获取reference失败")
                null
            }
        }
    }


    protected class TrxCalculateAvailableBalanceHandler(
        walletApplication: AbsWalletApplication
    ) : CalculateAvailableBalanceHandler(walletApplication) {
        override suspend fun doWork(name: String, txs: Collection<Transaction>) {
            // LinkedHashMap keeps addresses in first-seen order. A transaction with a null
            // sourceAddress throws a NullPointerException at the !!.
            val addressToTxMap = LinkedHashMap<String, MutableList<Transaction>>()
            for (tx in txs) {
                val sourceAddress: String? = tx.sourceAddress
                addressToTxMap.getOrPut(sourceAddress!!) { ArrayList<Transaction>() }.add(tx)
            }
            // For each distinct source address, the recorded unchecked transactions for that
            // wallet name are handed to TrxBalanceChecker.minusUncheckedTxAmount, before any
            // amount check runs.
            for (entry in addressToTxMap.entries) {
                val unsignedTxList: List<Transaction> =
                    walletApplication.recordService.getUncheckedTransaction(name, entry.key)
                TrxBalanceChecker.minusUncheckedTxAmount(unsignedTxList, walletApplication)
            }
            // The whole original batch is forwarded in one call, not grouped by address.
            nextHandler?.handleTx(name, txs)
        }
    }


    class TrxAmountCheckHandler(
        walletApplication: AbsWalletApplication,
        feeCalculator: FeeCalculator
    ) : AmountCheckHandler(walletApplication, feeCalculator) {
        /**
         * Always passes. For TRX, fee sufficiency is judged inside checkAmount instead.
         */
        override suspend fun checkFeeAmount(tx: Transaction): Boolean {
            return true
        }

        override suspend fun checkAmount(
            tx: Transaction, allSum: BigDecimal
        ): Boolean {
            val currency: String = tx.currency!!
            // A missing balance throws GetBalanceFailedException before the type switch, so even
            // types 17 to 20 need a readable balance.
            val balance = BalanceCache.getInstance(currency)
                .getBalance(currency, tx.sourceAddress!!, currency, walletApplication)
                ?: throw GetBalanceFailedException()
            val type = tx.type
            when (type) {
                // Types 17 to 20 return true without any resource or fee check.
                17, 18, 19, 20 -> {
                    return true
                }

                22 -> {
                    return delegateBandwidthCheck(tx, balance)
                }

                23 -> {
                    return delegateEnergyCheck(tx, balance)
                }

                else -> {}
            }
            // Types 21, 24 and 25 go to the bandwidth-need check, and all other remaining types go
            // to the fee-sufficiency check. runCatching lets the outcome be logged before any
            // failure is rethrown.
            val result = if (type in listOf(21, 25, 24)) {
                // 判定该交易是否需要消耗带宽
                runCatching { TrxBalanceChecker.checkTxNeedBandwidth(tx) }
            } else {
                // 判定交易手续费是否充足
                runCatching { TrxBalanceChecker.checkTxNeedFeeEnough(tx, walletApplication) }
            }
            linfo(TAG + "-TRX", result.toJson())
            // An exception from the checker propagates unchanged after logging.
            result.exceptionOrNull()?.let { throw it }
            // A null or false result both mean the check failed.
            return result.getOrNull() == true
        }

        // 代理带宽检测
        private suspend fun delegateBandwidthCheck(
            tx: Transaction,
            amount: BigDecimal
        ): Boolean {
            // The result comes from two resource checks and then an optional memo-fee comparison
            // against the cached balance passed in as amount.
            val sourceAddress = tx.sourceAddress!!
            // 检测该地址的带宽
            val bandwidth =
                TrxBalanceChecker.checkBandwidthBalance(sourceAddress, tx.amountDecimal, true)
            linfo(TAG + "-TRX", "$bandwidth")
            if (bandwidth == false) {
                // 代理的转账金额大于地址所属带宽，交易失败
                throw BandwidthNotEnoughException()
            } else if (bandwidth == null) {
                throw ResourceGetFailedException()
            } else {
                val totalAmount = amount
                // If the balance already covers the transaction fee, no further bandwidth or memo
                // check is made.
                if (totalAmount >= tx.feeDecimal) {
                    return true
                } else {
                    // 需要足够的带宽 余额>=交易长度/剩余带宽的价格 向上取整
                    val txLength = TrxBalanceChecker.calculateTxLength(tx)
                    val bandwidthPrice = TrxBalanceChecker.getBandwidthPrice(sourceAddress)
                        ?: throw ResourceGetFailedException()
                    // The length is divided by the bandwidth price and rounded up to a whole
                    // number. For example, a length of 268 with a price of 1000 gives 0.268, which
                    // becomes 1. A price of zero makes divide throw ArithmeticException.
                    val bdAmount = txLength.toBigDecimal().divide(
                        bandwidthPrice,
                        0,
                        RoundingMode.UP
                    )

                    // The second check asks for the delegated amount plus the rounded bandwidth
                    // amount, with the final flag false instead of true.
                    val bandwidth2 = TrxBalanceChecker.checkBandwidthBalance(
                        sourceAddress,
                        tx.amountDecimal.add(bdAmount),
                        false
                    )
                    linfo(TAG + "-TRX", "$bandwidth2")
                    if (bandwidth2 == false) {
                        // 代理的转账金额大于地址所属带宽，交易失败
                        throw BandwidthNotEnoughException()
                    } else if (bandwidth2 == null) {
                        throw ResourceGetFailedException()
                    } else {
                        // 如果没有备注 通过
                        if (tx.memo.isNullOrEmpty()) {
                            return true
                        }
                        val feeOptionResult: ResultTrxFeeOptions? =
                            FeeService.getTrxFeeOptions()
                        // 如果有备注
                        val memoFee = feeOptionResult?.memoFee?.let { BigDecimal(it) } ?: BigDecimal.ONE
                        val bigDecimal = tx.amountDecimal.add(memoFee)
                        // For example, with a balance of 5, an amount of 3 and a memo fee of 1,
                        // the sum is 4 and the check passes. With a balance of 3.5 it fails.
                        if (bigDecimal > totalAmount) {
                            // 发送的数量+备注费 > 总支付
                            return false
                        }
                        // 发送的数量+备注费 <= 总支付
                        return totalAmount >= bigDecimal
                    }
                }
            }
        }

        // 使用能量的代理
        private suspend fun delegateEnergyCheck(
            tx: Transaction,
            amount: BigDecimal
        ): Boolean {
            val sourceAddress = tx.sourceAddress!!
            // Same flow as delegateBandwidthCheck, but the first check is against energy and
            // throws EnergyNotEnoughException when it is short.
            val energy =
                TrxBalanceChecker.checkEnergyBalance(sourceAddress, tx.amountDecimal, true)
            linfo(TAG + "-TRX", "$energy")
            if (energy == false) {
                // 代理的转账金额大于地址所属能量，交易失败
                throw EnergyNotEnoughException()
            } else if (energy == null) {
                throw ResourceGetFailedException()
            } else {
                val totalAmount = amount
                if (totalAmount >= tx.feeDecimal) {
                    return true
                } else {
                    // 需要足够的带宽 余额>=交易长度/剩余带宽的价格 向上取整
                    val txLength = TrxBalanceChecker.calculateTxLength(tx)
                    val bbPrice = TrxBalanceChecker.getBandwidthPrice(sourceAddress)
                        ?: throw ResourceGetFailedException()
                    val ppAmount = txLength.toBigDecimal().divide(
                        bbPrice,
                        0,
                        RoundingMode.UP
                    )

                    // Unlike the bandwidth variant, this check asks only for the rounded bandwidth
                    // amount, without the delegated amount. A false result returns false instead
                    // of throwing.
                    val bandwidth = TrxBalanceChecker.checkBandwidthBalance(
                        sourceAddress,
                        ppAmount,
                        false
                    )
                    linfo(TAG + "-TRX", "$bandwidth")
                    if (bandwidth == false) {
                        // 地址所属带宽不足，交易失败
                        return false
                    } else if (bandwidth == null) {
                        throw ResourceGetFailedException()
                    } else {
                        // 如果没有备注 通过
                        if (tx.memo.isNullOrEmpty()) {
                            return true
                        }
                        val feeOptionResult: ResultTrxFeeOptions? =
                            FeeService.getTrxFeeOptions()
                        // 如果有备注
                        val memoFee = feeOptionResult?.memoFee?.let { BigDecimal(it) } ?: BigDecimal.ONE
                        val bigDecimal = tx.amountDecimal.add(memoFee)
                        if (bigDecimal > totalAmount) {
                            // 发送的数量+备注费 > 总支付
                            return false
                        }
                        // 发送的数量+备注费 <= 总支付
                        return totalAmount >= bigDecimal
                    }
                }
            }
        }
    }


    private open class TrxSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TransactionHandler(walletApplication), SignTransactionInterface {
        /**
         * Each transaction is signed on its own and forwarded only when signTransaction returns
         * true. In this class that is always true, unless it throws.
         */
        override suspend fun doWork(name: String, txs: Collection<Transaction>) {
            for (tx in txs) {
                if (signTransaction(tx)) {
                    nextHandler?.handleTx(name, listOf(tx))
                }
            }
        }

        override suspend fun signTransaction(tx: Transaction): Boolean {
            val txParams = getTxParams(tx)
            val name = tx.currency!!
            // No private key for the source address aborts the whole batch with an exception.
            val keyHex = walletApplication.getAddressPrivateKey(tx.sourceAddress)
                ?: throw Exception("Get private key failed")
            // The signed hex comes from GoCoinHelper using the currency as the coin name and the
            // params built from the stored reference.
            tx.hexStr =
                GoCoinHelper.transactionByPrivateKey(
                    name,
                    keyHex,
                    txParams,
                    walletApplication.isDebug
                )
            // The time is set and resources are accounted only after signing succeeds, so a
            // signing exception leaves both untouched.
            tx.transactionTime = serverTime()
            TrxBalanceChecker.outFeeAndResource(tx, walletApplication)

            return true
        }

        override suspend fun getTxParams(tx: Transaction): TrxTxParams {
            // Relies on GetTrxReferenceHandler having stored the reference JSON in extraData
            // earlier in the chain.
            val reference = Gson().fromJson<ReferenceInfo>(
                tx.extraData,
                ReferenceInfo::class.java
            )
            // Transactions that are neither staking nor delegate keep contract type 1 and version
            // 0, as do types outside 15 to 26.
            var contractsType = 1
            var isVersion = 0

            // 根据交易类型选择合约类型
            if (tx.isStakingTransaction() || tx.isTrxDelegateTransaction()) {
                // Each type maps to a contract type and a 0/1 flag. For example, type 16 gives
                // contract 11 if the stake version is 1 and 54 otherwise, with isVersion 1. Type
                // 23 gives contract 57 with isVersion 1.
                when (tx.type) {
                    15 -> {
                        contractsType = if (getTrxStakeVersion(tx) == 1) 11 else 54
                        isVersion = 0
                    }

                    16 -> {
                        contractsType = if (getTrxStakeVersion(tx) == 1) 11 else 54
                        isVersion = 1
                    }

                    17 -> {
                        contractsType = 12
                        isVersion = 0
                    }

                    18 -> {
                        contractsType = 12
                        isVersion = 1
                    }

                    19 -> {
                        contractsType = 55
                        isVersion = 0
                    }

                    20 -> {
                        contractsType = 55
                        isVersion = 1
                    }

                    21 -> {
                        contractsType = 56
                        isVersion = 0
                    }

                    22 -> {
                        contractsType = 57
                        isVersion = 0
                    }

                    23 -> {
                        contractsType = 57
                        isVersion = 1
                    }

                    24 -> {
                        contractsType = 58
                        isVersion = 0
                    }

                    25 -> {
                        contractsType = 58
                        isVersion = 1
                    }

                    26 -> {
                        contractsType = 0
                        isVersion = 0
                    }

                    else -> {}
                }
            }
            // The change is written onto the transaction itself, so types 17 and 18 keep an empty
            // targetAddress for every later handler, including the save step.
            if (contractsType == 12) {
                // 不需要转账地址
                tx.targetAddress = ""
            }

            // Expiration is the reference block time plus 600 × 60,000 ms, which is 36,000,000 ms
            // or ten hours. The product is computed as Int, where it fits, and is then widened to
            // Long.
            return TrxTxParams(
                tx.targetAddress,
                tx.amountDecimal,
                tx.feeDecimal,
                tx.memo,
                tx.sourceAddress!!,
                contractsType,
                Block(
                    reference.blockId,
                    reference.blockNumber,
                    reference.blockTimestamp
                ),
                reference.blockTimestamp + (600 * (1000 * 60)).toLong(),
                isVersion,
                3
            )
        }

        // 查询质押版本，失败时默认为 V2
        private suspend fun getTrxStakeVersion(tx: Transaction): Int {
            // Only types 15 and 16 query the server. Types 17 and 18 answer 1 directly, and every
            // other type answers 2.
            val type = tx.type
            if (type != 15 && type != 16) {
                return if (type == 17 || type == 18) 1 else 2
            }
            try {
                // The version string is compared case-insensitively. An unsuccessful response, or
                // any value other than V1 or V2, falls through to 2.
                val result = ApiService.rpc.trxStakeVersion(Params(Any()))
                if (result.success) {
                    if (result.data.version.equals("V1", true)) {
                        return 1
                    }
                    if (result.data.version.equals("V2", true)) {
                        return 2
                    }
                }
                return 2
            } catch (e: Exception) {
                lwarn(TAG, "Failed to get TRX stake version, defaulting to V2")
                lwarn(TAG, e.stackTraceToString())
                return 2
            }
        }
    }


    private class TrxShardSignTransactionHandler(walletApplication: AbsWalletApplication) :
        TrxSignTransactionHandler(walletApplication) {
        override suspend fun signTransaction(tx: Transaction): Boolean {
            // Only the serialized parameters are stored. hexStr, transactionTime and the resource
            // accounting are left untouched, and returning true lets the inherited doWork forward
            // the transaction.
            tx.txParams = getTxParams(tx).toJson()
            return true
        }
    }

}
