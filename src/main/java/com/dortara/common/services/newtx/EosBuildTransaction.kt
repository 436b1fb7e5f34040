/*
 * Prepares EOS transfers and resource-stake transactions through a chain of handlers, each
 * forwarding the transactions it accepts to the next via nextHandler.handleTx. init links the
 * handlers in a fixed order covering validation, zero fees, balance and resource checks, fetching
 * signing parameters, signing and saving. Most handlers forward one transaction at a time, so a
 * rejected transaction simply drops out while the others continue. State is carried on each
 * Transaction: extraData holds the signing-parameter JSON fetched from the RPC service, which the
 * signing step parses back, and signing fills either hexStr or txParams.
 */
package com.dortara.common.services.newtx

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.EosResource
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.lprint
import com.dortara.common.lwarn
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetEosAccountRes
import com.dortara.common.net.ParamsGetEosConfig
import com.dortara.common.net.SignParams
import com.dortara.common.serverTime
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import wallet.coins.eos.CoinEosHelper
import wallet.proxy.libobj.EosTxParams

open class EosBuildTransaction(walletApplication: AbsWalletApplication) : BaseBuildTransaction(walletApplication) {

    /**
     * The order matters: GetEosSignParamsHandler must fill extraData before the signing handler
     * parses it in getTxParams, so moving the sign step ahead of it would leave the sign step
     * without the parameters it needs to build EosTxParams.
     */
    public override fun init(): TransactionHandler {
        return WorkerChainBuilder().next(BroadcastTxHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(EosFeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(EosCalculateAvailableBalanceHandler(walletApplication))
            .next(AmountCheckHandler(walletApplication, feeCalculator))
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication)).build()
    }

    override fun getExtraDataHandler(): TransactionHandler {
            return GetEosSignParamsHandler(walletApplication)
        }

    /**
     * Shard wallets get a handler that only serializes the built parameters into txParams, while
     * other wallets sign locally with a stored private key.
     */
    override fun getCurrencySignHandler(): TransactionHandler {
            return if (walletApplication.localConfigService.isShardWallet) {
                EosShardSignTransactionHandler(walletApplication)
            } else {
                EosSignTransactionHandler(walletApplication)
            }
        }

    class EosFeeHandler(walletApplication: AbsWalletApplication) : FeeHandler(walletApplication) {
        /**
         * Every EOS transaction in the batch is priced at zero (fee 0.0, feeStr "0"), and the
         * whole batch is forwarded in a single call rather than one by one.
         */
        public override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                transaction.fee = 0.0
                transaction.feeStr = "0"
            }
            nextHandler?.handleTx(currency, transactions)
        }
    }

    private open class EosSignTransactionHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication), SignTransactionInterface {
        /**
         * When signTransaction returns false the transaction is dropped without an error log,
         * whereas an exception stops the loop and skips any later transactions in the batch.
         */
        public override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                if (signTransaction(transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val params: EosTxParams = getTxParams(transaction)?: return false
            // The EOS source address is an account name, so the key is found through the
            // fee-address entry whose account matches it, and that entry's address is then used
            // for the key lookup.
            var filterAddresses = walletApplication.addressService.feeAddressList.filter {
                it.account == transaction.sourceAddress
            }

            if (filterAddresses.isEmpty()) {
                // 刷新本地 EOS 账户后重新查找
                walletApplication.addressService.eosAccount

                filterAddresses = walletApplication.addressService.feeAddressList.filter {
                    it.account == transaction.sourceAddress
                }
                if (filterAddresses.isEmpty()) {
                    linfo(
                        TAG,
                        "EOS 账户 ${transaction.sourceAddress} 本地不存在"
                    )
                    // This throws only when the account is still missing after the refresh and
                    // second search.
                    throw Exception("Get private key failed")
                }
            }
            // If several entries share the account, the first one found is used.
            val address = filterAddresses[0].address
            val currency = transaction.currency
            val privateKey = walletApplication.getAddressPrivateKey(address) ?: throw Exception("Get private key failed")
            // currency must be non-null here or the !! throws; the signed output is stored in
            // hexStr and stamped with the server time.
            transaction.hexStr = GoCoinHelper.transactionByPrivateKey(currency!!, privateKey, params, walletApplication.isDebug)
            transaction.transactionTime = serverTime()

            return true
        }

        /**
         * Parses extraData as SignParams, prefixes chainId and headBlockId with "0x" and converts
         * exp to Long. Type 0 maps to action 0, types 10 and 12 map to 1 and 3 and carry cpu/net
         * amounts, and types 11 and 13 map to 2 and 4 and carry ram. Any other type returns null,
         * so signTransaction returns false.
         */
        override suspend fun getTxParams(transaction: Transaction): EosTxParams? {
            val signParams = Gson().fromJson(transaction.extraData, SignParams::class.java)
            when (transaction.type) {
                0 -> {
                    // 构建交易参数
                    return EosTxParams(
                        transaction.sourceAddress!!,
                        transaction.targetAddress,
                        transaction.amountDecimal,
                        transaction.accuracy!!.toLong(),
                        0,
                        transaction.memo,
                        0f, 0f, 0f, 0L, CoinEosHelper.EOS_TOKEN_UNIT,
                        wallet.proxy.libobj.SignParams(
                            "0x" + signParams.chainId,
                            "0x" + signParams.headBlockId,
                            signParams.refBlockPrefix,
                            signParams.exp.toLong()
                        ),
                        600000L
                    )
                }
                10, 12 -> {
                    val trxExtData = transaction.trxExtData
                    // Parsing before the null check is harmless because Gson returns null for null
                    // or empty input, which the next condition rejects.
                    val eosResource = Gson().fromJson(trxExtData, EosResource::class.java)
                    // Only one of cpu or net has to be set and non-zero. For example, cpu 0.5 and
                    // net 0 passes and sends net as 0f. When this check fails, error code "12" is
                    // logged, the order is cancelled and null stops signing.
                    if (trxExtData.isNullOrEmpty() || eosResource == null || (eosResource.cpu == null && eosResource.net == null)
                        || (eosResource.cpu == 0.toDouble() && eosResource.net == 0.toDouble())) {
                        walletApplication.recordService.updateErrorLog("12", transaction)
                        walletApplication.recordService.cancelOrder(transaction.recordId)
                        return null
                    }

                    // 构建交易参数
                    return EosTxParams(
                        transaction.sourceAddress!!,
                        transaction.targetAddress,
                        transaction.amountDecimal,
                        transaction.accuracy!!.toLong(),
                        if (transaction.type == 10) 1 else 3,
                        transaction.memo, eosResource.cpu?.toFloat() ?: 0f, eosResource.net?.toFloat() ?: 0f, 0f, 0L, CoinEosHelper.EOS_TOKEN_UNIT,
                        wallet.proxy.libobj.SignParams("0x" + signParams.chainId, "0x" + signParams.headBlockId, signParams.refBlockPrefix, signParams.exp.toLong()),
                        600000L
                    )
                }
                11, 13 -> {
                    val trxExtData = transaction.trxExtData
                    val eosResource = Gson().fromJson(trxExtData, EosResource::class.java)
                    // ram must be present and non-zero, which also lets eosResource.ram be used
                    // without a null check below; a failure logs "13" and cancels the order.
                    if (trxExtData.isNullOrEmpty() || eosResource == null || eosResource.ram == null || eosResource.ram == 0.toDouble()) {
                        walletApplication.recordService.updateErrorLog("13", transaction)
                        walletApplication.recordService.cancelOrder(transaction.recordId)
                        return null
                    }
                    return EosTxParams(
                        transaction.sourceAddress!!,
                        transaction.targetAddress,
                        transaction.amountDecimal,
                        transaction.accuracy!!.toLong(),
                        if (transaction.type == 11) 2 else 4,
                        transaction.memo, 0f, 0f, eosResource.ram.toFloat(), 0L, CoinEosHelper.EOS_TOKEN_UNIT,
                        wallet.proxy.libobj.SignParams("0x" + signParams.chainId, "0x" + signParams.headBlockId, signParams.refBlockPrefix, signParams.exp.toLong()),
                        600000L
                    )
                }
            }

            return null
        }
    }

    private class EosShardSignTransactionHandler(walletApplication: AbsWalletApplication) : EosSignTransactionHandler(walletApplication) {
        /**
         * No private key is used: the params JSON is stored in txParams, and hexStr and
         * transactionTime are left untouched.
         */
        override suspend fun signTransaction(transaction: Transaction): Boolean {
            val params: EosTxParams = getTxParams(transaction)?: return false
            transaction.txParams = params.toJson()

            return true
        }
    }

    private class GetEosSignParamsHandler(walletApplication: AbsWalletApplication) : TransactionHandler(walletApplication),
        GetExtraDataInterface {
        /**
         * A transaction whose parameters cannot be fetched is skipped with no error log and is
         * never forwarded.
         */
        public override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                val signParams = getExtraData(transaction)
                if (signParams.isNullOrEmpty()) continue
                transaction.extraData = signParams
                nextHandler?.handleTx(currency, listOf(transaction))
            }
        }

        /**
         * Each transaction makes its own RPC call with an empty payload. On success the data is
         * turned back into JSON so getTxParams can parse it as SignParams. A failed response or an
         * exception, which is only logged as a warning, yields null.
         */
        override suspend fun getExtraData(transaction: Transaction): String? {
            try {
                val result = ApiService.rpc.getSignParams(Params(Any()))
                return if (result.success) Gson().toJson(result.data) else null
            } catch (e: Exception) {
                lwarn(
                    javaClass.name,
                    "获取SignParams失败"
                )
            }
            return null
        }
    }

    class EosCalculateAvailableBalanceHandler(walletApplication: AbsWalletApplication) :
        CalculateAvailableBalanceHandler(walletApplication) {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            for (transaction in transactions) {
                if (calculateAvailableBalance(currency, transaction)) {
                    nextHandler?.handleTx(currency, listOf(transaction))
                }
            }
        }

        /**
         * Returns true to forward the transaction. Checks run in this order: a cached balance must
         * exist, lease types 12 and 13 pass at once, and without auto-stake or for types 10 and 11
         * only the balance is compared. Other types are blocked while any unfinished stake
         * transaction exists, then account resources are checked against configured limits, and
         * only after that is the balance compared.
         */
        private suspend fun calculateAvailableBalance(currency: String, transaction: Transaction): Boolean {
            val cache = BalanceCache.getInstance("EOS")
            val address = transaction.sourceAddress
            // sourceAddress must be non-null or the !! throws.
            val balanceNow = cache.getBalance(currency, address!!, currency, walletApplication)
            if (balanceNow == null) {
                updateErrorLog("3", transaction)
                return false
            }

            // 如果是当前转账是租赁的资源，直接返回
            if (transaction.type == 12
                    || transaction.type == 13) {
                return true
            }

            val autoStakeEos = walletApplication.autoStakeEos
            if (!autoStakeEos) {
                // compareTo >= 0 lets a balance exactly equal to the amount pass; this path
                // returns without logging an error.
                val ret = balanceNow.compareTo(transaction.amountDecimal) >= 0
                return ret
            }

            if (transaction.type == 10
                    || transaction.type == 11) {
                return balanceNow.compareTo(transaction.amountDecimal) >= 0
            }

            val uncompleLeaseTx =
                walletApplication.recordService.getUncompleteEosStakeTransaction(transaction)
            // 交易出错或者未完成的交易
            if (uncompleLeaseTx.isNotEmpty()) {
                return false
            }

            // 查询账户资源及资源限额配置
            val resResult = runBlocking { ApiService.rpc.getEosAccountRes(Params(ParamsGetEosAccountRes(address))) }
            if (!resResult.success) {
                updateErrorLog("16", transaction)
                return false
            }
            lprint("EOS res result " + resResult.toJson())

            val config = runBlocking { ApiService.rpc.getEosAccountResLimitSetting(Params(ParamsGetEosConfig(walletApplication.deviceId!!))) }
            if (!config.success) {
                updateErrorLog("17", transaction)
                return false
            }
            lprint("EOS resConfig result " + config.toJson())

            // 资源不足
            val available = resResult.data
            val limit = config.data
            // The comparisons are strict, so a resource exactly at its limit counts as enough.
            if (available.cpuAvailable < limit.cpuLimit.toDouble()
                || available.netAvailable < limit.netLimit.toDouble()
                || available.ramAvailable < limit.ramLimit.toDouble()) {
                if (!walletApplication.autoStakeEos) {
                    return false
                }

                lprint("EOS res not enough")
                // Only the resources that are short get a non-zero amount. For example, if only
                // cpuAvailable is below cpuLimit, the stake carries limit.cpuAmount for cpu and
                // 0.0 for ram and net; cpu and ram shortfalls both log "14" and net logs "15".
                var ramAmount = 0.0
                if (available.ramAvailable < limit.ramLimit.toDouble()) {
                    updateErrorLog("14", transaction)
                    ramAmount = limit.ramAmount.toDouble()
                }
                var netAmount = 0.0
                if (available.netAvailable < limit.netLimit.toDouble()) {
                    updateErrorLog("15", transaction)
                    netAmount = limit.netAmount.toDouble()
                }
                var cpuAmount = 0.0
                if (available.cpuAvailable < limit.cpuLimit.toDouble()) {
                    updateErrorLog("14", transaction)
                    cpuAmount = limit.cpuAmount.toDouble()
                }
                // 生成租赁資源的交易
                if (uncompleLeaseTx.isEmpty()) {
                    // The original transaction returns false and waits, while a separate stake
                    // transaction is generated for its recordId; later runs are blocked by the
                    // unfinished-stake check until that stake completes.
                    walletApplication.recordService.generateEosStakeTransaction(
                        transaction.recordId, EosResource(ramAmount, cpuAmount, netAmount))
                }
                return false
            }

            // 余额和资源都足够
            val ret = balanceNow.compareTo(transaction.amountDecimal) >= 0
            if (!ret) {
                walletApplication.recordService.updateErrorLog("0", transaction)
            }
            return ret
        }
    }
}
