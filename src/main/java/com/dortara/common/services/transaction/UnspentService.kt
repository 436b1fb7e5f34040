/*
 * Selects and maintains the unspent outputs (UTXOs) of wallet addresses for building transactions.
 * Rows live in an ORMLite table on the application's hot data connection, with status 1 meaning
 * spendable and 0 meaning spent. A per-address in-memory list caches the spendable rows.
 * getUnspent reads the cache or the database and chooses inputs: a collecting wallet takes every
 * eligible output, and other wallets take the largest first until the amount plus an estimated fee
 * is covered. If that fails, it refreshes from the RPC service, merges outputs held by local
 * unchecked transactions, and selects again. Other methods estimate fees, sum balances, decode raw
 * transactions into spent and created outputs, and mark or delete rows after sending.
 */
package com.dortara.common.services.transaction

import com.dortara.common.AbsWalletApplication
import com.dortara.common.colName
import com.dortara.common.gson
import com.dortara.common.isJson
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.net.ParamsGetUnspent
import com.dortara.common.net.UnspentInfo
import com.dortara.common.services.BaseService
import com.dortara.common.services.FeeService
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs
import wallet.proxy.WalletSdk
import wallet.proxy.libobj.AdaTransaction
import wallet.proxy.libobj.BitcoinTransaction
import wallet.proxy.libobj.BtcTxParams

/**
 * Construction starts the background consumer of addUnspentsChannel through init, so each instance
 * owns one long-running coroutine on CoroutineUtils.DISPATCHER_OTHER_IO.
 */
open class UnspentService(private val absWalletApplication: AbsWalletApplication) :
    BaseService(absWalletApplication) {

    companion object {
        const val TAG = "UnspentService"

        /**
         * Slack in the byte-based fee path. A byte remainder over 1000 counts as an extra fee unit
         * only when it exceeds this value.
         */
        val FREE_BYTE_OVER_LIMIT = 100
    }

    /**
     * Per-address cache of spendable rows as read from the database, largest value first.
     * getNeedUnspendList selects only from here, so callers fill it first. saveUnspent and
     * clearUnspendFromRam drop an entry so the next read goes back to the database.
     */
    private val unspentData: HashMap<String, MutableList<Unspend>> = HashMap()
    private val requestUnspentInfoMinInterval = 1000 * 20L
    private val lastRequestTimeMap: HashMap<String, Long> = HashMap()
    /**
     * Every DAO in this class is created on this connection.
     */
    private val dataConnection: ConnectionSource = absWalletApplication.hotDataConnectionSource

    /**
     * Queue of (currency, address) pairs for background refreshes. It is a rendezvous channel, so
     * each send suspends until the loop in startAddUnspent takes the element, and refreshes run
     * one at a time.
     */
    private val addUnspentsChannel = Channel<Pair<String, String>>(onUndeliveredElement = { })

    init {
        // The consumer must be running before anything is sent to addUnspentsChannel, or the
        // sending coroutines in addUnspends stay suspended.
        startAddUnspent()
    }

    /**
     * @param transaction
     * @return 第一个为error , 第二个为json格式的utxo
     */
    suspend fun getUnspent(
        transaction: Transaction,
        minValue: BigDecimal = BigDecimal.ZERO
    ): Pair<String?, String?> {
        // Error codes returned: "0" means not enough balance, and "1" means not enough to pay the
        // miner fee for OMNI. Code "4" is not returned here; it is stored in transaction.errorLog
        // for the address-based overloads to read.
        val addressStr = transaction.sourceAddress
        var unspentList: MutableList<Unspend>? = unspentData[addressStr]
        //step1  从缓存中获取Unspend
        if (unspentList == null || unspentList.isEmpty()) {
            // An empty cached list is treated like a missing one and reloaded from the database.
            unspentList = ArrayList()
            val unspentFromSql = getUnspentFromSql(addressStr!!)
            unspentList.addAll(unspentFromSql)
            unspentData[addressStr] = unspentList
        }
        //step2 根据需要的金额确定转账所需的Unspend
        var needUnspentList = getNeedUnspendList(addressStr!!, transaction, minValue)
        // Empty and null both trigger one online refresh followed by a second selection; no
        // further retries happen here.
        if (needUnspentList.isNullOrEmpty()) {
            val res = getUnspentOnline(transaction.currency!!, transaction.sourceAddress!!)
            if (!res) {
                // Marking the transaction lets the overloads return "4", even though this method
                // still goes on to select from whatever the database holds.
                transaction.errorLog = "4"
            }
            val unspentFromSql = getUnspentFromSql(addressStr)
            // The list is refilled in place and stored in unspentData again, since the first
            // selection may have cached another list.
            unspentList.clear()
            unspentList.addAll(unspentFromSql)
            unspentData[addressStr] = unspentList
            needUnspentList = getNeedUnspendList(addressStr, transaction, minValue)
        }
        //step3 如果需要的Unspend为空 则进行错误处理
        return if (needUnspentList == null) {
            if (transaction.currency == "OMNI") {
                log(TAG, "$addressStr 矿工费不足")
                Pair("1", null)
            } else {
                log(TAG, "$addressStr 余额不足")
                Pair("0", null)
            }
        } else {
            Pair(null, needUnspentList.toJson())
        }
    }

    /**
     * 先从数据库取出该地址的utxo，再计算所需的utxo
     */
    suspend fun getUnspent(
        address: String,
        currency: String,
        minValue: BigDecimal = BigDecimal.ZERO
    ): Pair<String?, String?> {
        // A throwaway Transaction carries only address and currency, so amountDecimal and
        // feeDecimal keep whatever defaults Transaction has.
        val transaction = Transaction()
        transaction.sourceAddress = address
        transaction.currency = currency
        val unspentFromSql = getUnspentFromSql(address)
        // Seeding the cache with a fresh database read means step 1 of getUnspent reuses it unless
        // it is empty.
        unspentData[address] = unspentFromSql
        val getUnspent = getUnspent(transaction, minValue)
        // A failed online refresh overrides the selection result, whether or not the second
        // selection found enough.
        if (transaction.errorLog == "4") {
            return Pair("4",null)
        } else {
            return getUnspent
        }
    }
    /**
     * 先从数据库取出转出地址的utxo，再按交易的最小utxo金额计算所需的utxo
     */
    suspend fun getUnspentForTransaction(
        transaction: Transaction,
    ): Pair<String?, String?> {
        // The source address must be set; the double-bang throws otherwise.
        val address = transaction.sourceAddress!!
        val unspentFromSql = getUnspentFromSql(address)
        unspentData[address] = unspentFromSql
        // A missing or unparsable unspentMinValue falls back to zero, so every stored output may
        // be selected.
        val minimumTransactionFee =
            transaction.unspentMinValue?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val getUnspent = getUnspent(transaction, minimumTransactionFee)
        return if (transaction.errorLog == "4") {
            Pair("4", null)
        } else {
            getUnspent
        }
    }

    suspend fun getAllUnspent(address: String, currency: String): MutableList<Unspend> {
        // Whether the refresh succeeds or fails, this returns the rows stored in the database.
        getUnspentOnline(currency, address)
        return getUnspentFromSql(address)
    }

    /**
     * 计算地址可用的余额
     */
    fun getAddressBalance(
        address: String,
        currency: String,
        minValue: BigDecimal = BigDecimal.ZERO,
    ): String? {
        // runBlocking lets non-suspending callers use this, but it blocks the calling thread for
        // the database reads and any network refresh.
        return runBlocking {
            val currency1 = currency
            val result = getUnspent(address, currency1, minValue)
            // When getUnspent succeeds, the balance is the sum of every stored row of at least
            // minValue. Errors "0" and "1" read as a zero balance; any other error returns null.
            if (result.first.isNullOrEmpty()) {
                // The sum is read again from the database after getUnspent, so any online refresh
                // done there is included. For example, rows of 0.4 and 0.3 with minValue 0.35 give
                // a balance of 0.4.
                val unspendList = getUnspentFromSql(address).filter { it.valueDecimal >= minValue }
                var totalBalance = BigDecimal.valueOf(0)
                unspendList.forEach {
                    totalBalance = totalBalance.add(it.valueDecimal)
                }
                totalBalance.toPlainString()
            } else {
                if (result.first == "0" || result.first == "1") {
                    "0"
                } else {
                    null
                }
            }
        }
    }

    /**
     * Chooses inputs from the cached list for the transaction, or returns null when even the
     * retried list cannot pay. Only outputs of at least minValue are considered. With
     * removeAllConfirmed, outputs whose hash matches a local unchecked transaction are first left
     * out. If that pass fails and any were left out, the cache is reloaded and the method recurses
     * once with the flag off, so the recursion depth is at most one.
     */
    private fun getNeedUnspendList(
        addressStr: String,
        transaction: Transaction,
        minValue: BigDecimal,
        removeAllConfirmed: Boolean = true
    ): List<Unspend>? {
        // The filter copies the cache into a new list, so the removals below never touch
        // unspentData.
        val addressUnspentList = unspentData[addressStr]?.filter {
            it.valueDecimal >= minValue
        }?.toMutableList()

        //如果是归集钱包 全部列表满足转账金额即可
        if (walletApplication.walletType == AbsWalletApplication.WalletType.COLLECTING) {
            // A collecting wallet spends every eligible output at once and checks only the amount,
            // with no fee estimate. For example, outputs 0.3 and 0.2 cover an amount of 0.5
            // exactly and are both returned.
            val totalUnspentValue =
                addressUnspentList?.sumOf { it.valueDecimal } ?: BigDecimal.ZERO
            linfo(TAG, "getNeedUnspendList address=${addressStr} transactionAmount=${transaction.amountDecimal} unspentCount=${addressUnspentList?.size} unspentAmount=${totalUnspentValue}")
            if (totalUnspentValue >= transaction.amountDecimal) {
                return addressUnspentList
            }
            return null
        } else {
            //排除本地使用的交易

            val addressUnspentOfConfirmedList = if (removeAllConfirmed) {
                // Outputs whose hash matches a transaction still awaiting checks are set aside, so
                // the first pass selects only from the remaining outputs.
                val unspendFromTransaction =
                    walletApplication.recordService.getUncheckedTransaction(
                        transaction.currency!!,
                        addressStr
                    )

                val allConfirmedList = unspendFromTransaction.map { it.hash }
                val confirmed = addressUnspentList?.filter {
                    it.hash in allConfirmedList
                }
                // confirmed was captured before this removal and keeps the set-aside rows, which
                // later decides whether a second pass is tried.
                addressUnspentList?.removeAll { it.hash in allConfirmedList }
                confirmed
            } else {
                emptyList()
            }

            var totalUnspentValue = BigDecimal.ZERO
            val needUnspentList = ArrayList<Unspend>()
            // A token such as OMNI pays only its fee from these outputs, not its amount.
            val amountInOutputs = if (GoCoinHelper.isMainCurrency(transaction.currency!!)) transaction.amountDecimal else BigDecimal.ZERO
            // Each iteration adds one more input and re-estimates the fee for the new input count,
            // since the size-based fees depend on how many inputs are spent.
            addressUnspentList?.forEach { unspend ->
                totalUnspentValue = totalUnspentValue.add(unspend.valueDecimal)
                needUnspentList.add(unspend)
                // The fee is only checked once the running total is strictly above that amount. The
                // UTXO list is sorted largest first, so inputs are added greedily from the biggest
                // value down.
                if (totalUnspentValue > amountInOutputs) {
                    //考虑矿工费是否足够
                    val totalUnspentValueNeedInclude =
                        if (GoCoinHelper.isBitcoin(transaction.currency!!) && GoCoinHelper.isMainCurrency(transaction.currency!!)) {
                            linfo("UnspentService","getNeedUnspendList totalUnspentValue=${totalUnspentValue}, amount=${transaction.amountDecimal}")
                            // For ADA the fee comes from the SDK calculation over the exact inputs
                            // and receiver, instead of a size estimate.
                            if (transaction.currency.equals("ADA", ignoreCase = true)) {

                                //构建ADA交易的收款方
                                val receiver = BtcReceiver()
                                receiver.address = transaction.targetAddress
                                receiver.value = transaction.amountDecimal

                                //构建UTXO数据
                                val unspentOutputs = needUnspentList.map { unspend ->
                                    UnspentOutputs(
                                        addressStr,
                                        unspend.hash!!,
                                        unspend.outputNo,
                                        unspend.valueDecimal
                                    )
                                }
                                //获取地址的私钥
                                val privateKey = if (walletApplication.localConfigService
                                        .isShardWallet
                                ) {
                                    // first throws NoSuchElementException if no temporary key
                                    // matches the currency. That exception, like the missing-key
                                    // Exception below, is not caught here and leaves
                                    // getNeedUnspendList.
                                    val context = walletApplication.tempPrivateKeys.first {
                                        it.currency == transaction.currency
                                    }
                                    context.privateKey
                                } else {
                                    walletApplication.getAddressPrivateKey(addressStr) ?: throw Exception(
                                        "$addressStr' private key not found!"
                                    )
                                }
                                // The fee constants are fetched inside runBlocking because this
                                // method is not suspending, and they are fetched again on each
                                // iteration that reaches this point.
                                val adaFeeConstants = runBlocking {
                                    FeeService.getAdaFeeConstants()
                                }
                                val transactionFeeOnada = try {
                                    GoCoinHelper.calculateAdaFee(
                                        privateKey,
                                        transaction.feeDecimal.toDouble(),
                                        walletApplication.isDebug,
                                        unspentOutputs,
                                        mutableListOf(receiver),
                                        adaFeeConstants.first,
                                        adaFeeConstants.second
                                    )
                                } catch (e: Exception) {
                                    lwarn(TAG, e.stackTraceToString())
                                    // A failed fee calculation skips the threshold check for this
                                    // input only. The loop goes on and tries again with one more
                                    // input.
                                    return@forEach
                                }
                                // BigDecimal is immutable, so this expression is the required
                                // total (amount plus fee) and leaves transaction.amountDecimal
                                // unchanged.
                                transaction.amountDecimal.add(
                                    BigDecimal.valueOf(transactionFeeOnada)
                                )
                            } else {
                                val estimateSize = try {
                                    GoCoinHelper.bitcoinEstimateSize(
                                        transaction.currency!!,
                                        needUnspentList.size, ArrayList<String>().apply { add(addressStr) },
                                        true, walletApplication.isDebug
                                    )
                                } catch (e: Exception) {
                                    lwarn(TAG, e.stackTraceToString())
                                    return@forEach
                                }
                                // feeDecimal is a rate per 1000 size units. For example, a rate of
                                // 0.0001 and an estimated size of 374 give 0.0000374. Division by
                                // 1000 always terminates, so divide without a rounding mode cannot
                                // throw here.
                                val finalFee = transaction.feeDecimal.multiply(
                                    BigDecimal.valueOf(estimateSize)
                                ).divide(BigDecimal.valueOf(1000))
                                linfo(
                                    TAG,
                                    "${transaction.recordId} ${transaction.currency} " +
                                            "unspentList size:${needUnspentList.size} " +
                                            "estimate size:${estimateSize}, feeDecimal:${transaction.feeDecimal}, finalFee:${finalFee}"
                                )
                                transaction.amountDecimal.add(finalFee)
                            }
                        } else {
                            // When isBitcoin and isMainCurrency are not both true, the required
                            // total holds only a fee derived from the input count. For a token the
                            // outputs therefore need only cover this fee.
                            val transferFee = 112
                            val byteFee = 144
                            val unitFee = 1000
                            val addressSize = needUnspentList.size//地址数量
                            val finalFee = byteFee * addressSize + transferFee
                            // Integer division floors the byte count to whole units of 1000, with
                            // a minimum of one. For 3 inputs, 144×3+112 = 544 gives 1 unit. For 7
                            // inputs, 1120 gives 1, plus 1 because the remainder 120 exceeds
                            // FREE_BYTE_OVER_LIMIT. For 6 inputs, 976 stays at 1.
                            val inputCount =
                                (finalFee / unitFee).coerceAtLeast(1).run {
                                    if (finalFee > unitFee && (finalFee % unitFee) > FREE_BYTE_OVER_LIMIT) {
                                        plus(1)
                                    } else {
                                        this
                                    }
                                }

                            val coefficient = BigDecimal(inputCount) //Constant:  0.00000546零钱找零

                            // With feeDecimal 0.0001 and two units this gives 0.00000546 + 0.0002
                            // = 0.00020546.
                            BigDecimal.valueOf(0.00000546)
                                .add(transaction.feeDecimal.multiply(coefficient))
                        }
                    // Returning the live list ends the walk. The inputs kept are the largest ones,
                    // in descending order, up to the first point where the total is reached.
                    if (totalUnspentValue >= totalUnspentValueNeedInclude) {
                        return needUnspentList
                    }
                }
            }

            //本地already进行交易的 需要再次更新列表
            if (removeAllConfirmed && addressUnspentOfConfirmedList?.isEmpty() != true) {
                // The reload replaces the cache entry, so the second pass starts from the rows
                // currently stored.
                unspentData[addressStr] = getUnspentFromSql(addressStr)
                return getNeedUnspendList(addressStr, transaction, minValue, false)
            }

            return null
        }
    }

    /**
     * Refreshes the stored rows of one address from the RPC service and returns whether the
     * service answered with success. Network or parsing failures are logged and give false without
     * touching the database. On success, the response rows are merged with outputs used by local
     * unchecked transactions. Stored rows with the same address, hash and output number take the
     * network value and status 1, and the rest are inserted. Stored rows absent from the response
     * are left as they are.
     */
    private suspend fun getUnspentOnline(currency: String, addressStr: String): Boolean {
        lastRequestTimeMap[addressStr] = System.currentTimeMillis()
        val unspentInfoList = try {
            ApiService.rpc.getUnspentInfo(
                Params(ParamsGetUnspent(addressStr, GoCoinHelper.mapMainCurrency(currency)))
            )
        } catch (e: Exception) {
            lwarn(TAG, "获取网络Unspend异常")
            linfo(TAG, e.stackTraceToString())
            return false
        }
        return try {
            with(unspentInfoList) {
                if (unspentInfoList.success) {
                    val unspentInfos = ArrayList<UnspentInfo>()
                    try {
                        // A failure reading data is ignored, leaving an empty list, which still
                        // counts as success and changes nothing in the database.
                        unspentInfos.addAll(unspentInfoList.data)
                    } catch (e: Exception) {
                    }
                    var netUnspendList = unspentInfos.map {
                        Unspend().apply {
                            hash = it.txHash
                            value = it.txValue.toDouble()
                            valueStr = it.txValue
                            status = 1
                            address = addressStr
                            outputNo = it.txOutputN
                        }
                    }.toMutableList()
                    netUnspendList =
                        mergeLocalUsedUnspents(currency, addressStr, netUnspendList).toMutableList()

                    if (netUnspendList.isNotEmpty()) {
                        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
                        val hashes = netUnspendList.map { it.hash }
                        // The query matches on hash only. Address and output number are compared
                        // in memory below, since one transaction can hold several outputs.
                        val localUnspendList = dao.queryBuilder().where().`in`(
                            ReflectUtils.getColumnName(
                                Unspend::class.java, Unspend::hash
                            ), hashes
                        ).query()

                        localUnspendList.forEach {
                            netUnspendList.forEach { netIt ->
                                if (it.address == netIt.address && it.hash == netIt.hash && it.outputNo == netIt.outputNo) {
                                    it.value = netIt.value
                                    it.valueStr = netIt.valueStr
                                    // Setting status back to 1 makes an output marked spent
                                    // locally spendable again when the service still lists it.
                                    it.status = 1
                                }
                            }
                        }
                        //移除本地已存在的utxo，只新增本地没有的

                        netUnspendList.removeAll { netIt ->
                            localUnspendList.any {
                                it.address == netIt.address && it.hash == netIt.hash && it.outputNo == netIt.outputNo
                            }
                        }
                        // Only rows not matched to a stored row are inserted, so repeated
                        // refreshes do not duplicate outputs.
                        dao.create(netUnspendList)

                        localUnspendList.forEach {
                            dao.update(it)
                        }
                    }
                    true
                } else {
                    lwarn(TAG, "获取网络Unspend:${this.msg}")
                    false
                }
            }
        } catch (e: Exception) {
            lwarn(TAG, "获取网络Unspend异常")
            linfo(TAG, e.stackTraceToString())
            false
        }
    }

    /**
     * Returns the spendable rows (status 1) of one address, sorted by value with the largest
     * first. The greedy walk in getNeedUnspendList relies on this order.
     */
    private fun getUnspentFromSql(address: String): MutableList<Unspend> {
        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
        val result = ArrayList<Unspend>()
        val unspendList = dao.queryBuilder()
            .where()
            .eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::status), 1)
            .and()
            .eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::address), address)
            .query()
        result.addAll(unspendList)
        result.sortByDescending { it.valueDecimal }
        return result
    }

    /**
     * Records a sent transaction locally. Rows in spentOutput are marked spent by id, so their ids
     * must come from stored rows. Rows of unspentInput belonging to addressStr are inserted,
     * unless a row with the first one's hash already exists for that address. Finally the cache
     * entry is dropped so the next selection reads the updated table.
     */
    fun saveUnspent(
        addressStr: String, spentOutput: List<Unspend>, unspentInput: List<Unspend>
    ) {
        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue(
            ReflectUtils.getColumnName(Unspend::class.java, Unspend::status), 0
        ).where().`in`(
            ReflectUtils.getColumnName(Unspend::class.java, Unspend::id),
            *spentOutput.map { it.id }.toTypedArray()
        )
        updateBuilder.update()
        // Existence is checked only through the first row's hash, so either all matching rows are
        // inserted or none are. An empty unspentInput inserts nothing.
        val hash = unspentInput.firstOrNull()?.hash
        hash?.apply {
            val exists = dao.queryBuilder()
                .where()
                .eq(Unspend::hash.colName, hash)
                .and()
                .eq(Unspend::address.colName, addressStr)
                .query()
            if (exists.isNullOrEmpty()) {
                unspentInput.filter { it.address == addressStr }.let {
                    dao.create(it)
                }
            }
        }

        unspentData.remove(addressStr)
    }

    /**
     * 清除该地址的UTXO
     */
    fun clearUnspend(sourceAddress: String) {
        // Deletes every stored row of the address regardless of status, after dropping the cache.
        clearUnspendFromRam(sourceAddress)
        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
        // 删除该地址的utxo
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::address), sourceAddress)
        deleteBuilder.delete()
    }

    fun deleteUnspendByHash(hashes: List<String>) {
        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
        // 删除对应hash的utxo
        val deleteBuilder = dao.deleteBuilder()
        // callBatchTasks groups the deletes. Every row with a listed hash is removed, whatever its
        // address or output number.
        dao.callBatchTasks {
            hashes.forEach {
                deleteBuilder.where().eq(Unspend::hash.colName, it)
                deleteBuilder.delete()
            }
        }
    }

    /**
     * Only the cache entry is removed; the next getUnspent reloads the address from the database.
     */
    fun clearUnspendFromRam(addressStr: String?) {
        // 清除缓存
        unspentData.remove(addressStr)
    }

    /**
     * Refreshes the address's stored outputs from the RPC service, then estimates the fee for
     * spending every stored output of at least minUnspentValue, and returns it with amount
     * unchanged. Unlike getUnspentOnline, the RPC call is not wrapped, so a network exception
     * leaves this method. Rows of local unchecked transactions are not merged, and matched stored
     * rows keep their status.
     */
    suspend fun getFeeAndAmount(
        currency: String,
        addressStr: String,
        fee: BigDecimal,
        amount: BigDecimal,
        minUnspentValue: BigDecimal = BigDecimal.ZERO
    ): Pair<BigDecimal, BigDecimal> {
        var unspentList: List<Unspend>
        with(
            ApiService.rpc.getUnspentInfo(
                Params(ParamsGetUnspent(addressStr, GoCoinHelper.mapMainCurrency(currency)))
            )
        ) {
            if (this.success) {
                val unspentInfos = ArrayList<UnspentInfo>()
                try {
                    unspentInfos.addAll(this.data)
                } catch (e: Exception) {
                }
                unspentInfos.map {
                    Unspend().apply {
                        hash = it.txHash
                        value = it.txValue.toDouble()
                        valueStr = it.txValue
                        status = 1
                        address = addressStr
                        outputNo = it.txOutputN
                    }
                }.toMutableList().apply {
                    if (this.isNotEmpty()) {
                        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
                        val hashes = this.map { it.hash }
                        val localUnspendList = dao.queryBuilder().where().`in`(
                            ReflectUtils.getColumnName(
                                Unspend::class.java, Unspend::hash
                            ), hashes
                        ).query()

                        localUnspendList.forEach {
                            this.forEach { netIt ->
                                if (it.address == netIt.address && it.hash == netIt.hash && it.outputNo == netIt.outputNo) {
                                    it.value = netIt.value
                                    it.valueStr = netIt.valueStr
                                }
                            }
                        }
                        //移除本地已存在的utxo，只新增本地没有的

                        this.removeAll { netIt ->
                            localUnspendList.any {
                                it.address == netIt.address && it.hash == netIt.hash && it.outputNo == netIt.outputNo
                            }
                        }
                        dao.create(this)

                        localUnspendList.forEach {
                            dao.update(it)
                        }
                    }
                }

            }
        }
        // Assigned from the database after the refresh, so the fee counts stored rows, including
        // any that predate the response.
        unspentList = getUnspentFromSql(addressStr)

        // 先拿到满足最小金额的utxo
        val needUnspentList =
            unspentList.filter { ue -> ue.valueDecimal >= minUnspentValue }.map {
                UnspentOutputs(addressStr, it.hash!!, it.outputNo, it.valueDecimal)
            }.toMutableList()
        // 计算出utxo后计算相关的交易费

        val finalFee = if (GoCoinHelper.isBitcoin(currency) && GoCoinHelper.isMainCurrency(currency)) {
            // For ADA, the SDK computes the fee for a payment of 1000 back to the same address
            // over all selected inputs.
            if (currency.equals("ada", true)) {
                //ada
                val wmap = walletApplication.getAddressPath(addressStr)
                val receiver = BtcReceiver()
                receiver.address = addressStr
                receiver.value = BigDecimal.valueOf(1000)

                val privateKey = if (walletApplication.localConfigService.isShardWallet) {
                    val context = walletApplication.tempPrivateKeys.first {
                        it.currency == currency
                    }
                    context.privateKey
                } else {
                    walletApplication.getAddressPrivateKey(addressStr) ?: throw Exception(
                        "$addressStr' private key not found!"
                    )
                }
                val transactionFeeOnada = FeeService.getAdaFeeConstants().run {
                    BigDecimal.valueOf(
                        GoCoinHelper.calculateAdaFee(
                            privateKey,
                            fee.toDouble(),
                            walletApplication.isDebug,
                            needUnspentList,
                            mutableListOf(receiver),
                            this.first,
                            this.second
                        )
                    )
                }
                transactionFeeOnada
            } else {
                val transactionFeeCoefficient = BigDecimal.valueOf(
                    GoCoinHelper.bitcoinEstimateSize(
                        currency, needUnspentList.size, ArrayList<String>().apply { add(addressStr) }, true,
                        walletApplication.isDebug
                    )
                )
                // Same per-1000 rate as in getNeedUnspendList, but over the count of all eligible
                // stored outputs.
                fee.multiply(transactionFeeCoefficient).divide(BigDecimal.valueOf(1000))
            }

        } else {
            val transferFee = 112
            val byteFee = 144
            val unitFee = 1000
            val addressSize = needUnspentList.size//地址数量
            val finalFee = byteFee * addressSize + transferFee
            // Same unit count as traced in getNeedUnspendList, but over every eligible stored
            // output rather than a minimal selection.
            val inputCount =
                (finalFee / unitFee).coerceAtLeast(1).run {
                    if (finalFee > unitFee && (finalFee % unitFee) > FREE_BYTE_OVER_LIMIT) {
                        plus(1)
                    } else {
                        this
                    }
                }
            val coefficient = BigDecimal(inputCount) //Constant:  0.00000546 零钱找零
            BigDecimal.valueOf(0.00000546).add(fee.multiply(coefficient))
        }
        return Pair(finalFee, amount)
    }

    // 计算转账手续费
    suspend fun calculateFee(
        address: String, unspentList: Collection<Unspend>, currency: String, fee: BigDecimal
    ): BigDecimal {
        // Estimates the fee for spending exactly the given outputs. It uses the same three rules
        // as getNeedUnspendList: the size estimate times the per-1000 rate, the SDK calculation
        // for ADA, or the constant plus the rate times the unit count.
        return if (GoCoinHelper.isBitcoin(currency) && GoCoinHelper.isMainCurrency(currency)) {
            // 非ADA按估算的交易大小计算交易费
            if (!currency.equals("ADA", ignoreCase = true)) {
                BigDecimal.valueOf(
                    GoCoinHelper.bitcoinEstimateSize(
                        currency,
                        unspentList.size, ArrayList<String>().apply { add(address) }, true,
                        walletApplication.isDebug
                    )
                ).multiply(fee).divide(BigDecimal.valueOf(1000))
            } else {
                // The receiver pays an amount of one back to the address itself, so the fee is
                // computed for these inputs and a single output.
                val amount = BigDecimal.ONE
                val fakeTransaction = BtcReceiver()
                fakeTransaction.address = address
                fakeTransaction.value = amount
                val privateKey = if (walletApplication.localConfigService.isShardWallet) {
                    val context = walletApplication.tempPrivateKeys.first {
                        it.currency == currency
                    }
                    context.privateKey
                } else {
                    walletApplication.getAddressPrivateKey(address) ?: throw Exception(
                        "$address' private key not found!"
                    )
                }
                // 转出地址为json数组式
                var fromAddress = address
                // A JSON array of addresses is accepted, and its first element is taken.
                if (address.isJson()) {
                    val hashMap = gson.fromJson(
                        address, object : TypeToken<List<String>>() {}.type
                    ) as List<String>
                    fromAddress = hashMap.first()
                }

                val unspentOutputs = unspentList.map {
                    // Each output keeps its own address, so inputs from several addresses are
                    // sized together.
                    UnspentOutputs(it.address, it.hash!!, it.outputNo, it.valueDecimal)
                }
                val transactionFeeOnada = FeeService.getAdaFeeConstants().run {
                    BigDecimal.valueOf(
                        GoCoinHelper.calculateAdaFee(
                            privateKey,
                            fee.toDouble(),
                            walletApplication.isDebug,
                            unspentOutputs,
                            mutableListOf(fakeTransaction),
                            this.first,
                            this.second
                        )
                    )
                }
                transactionFeeOnada
            }
        } else {
            val transferFee = 112
            val byteFee = 144
            val unitFee = 1000
            val addressSize = unspentList.size //地址数量
            val finalFee = byteFee * addressSize + transferFee
            // Unit count as traced in getNeedUnspendList. For an empty collection, 112 bytes still
            // gives one unit.
            val inputCount =
                (finalFee / unitFee).coerceAtLeast(1).run {
                    if (finalFee > unitFee && (finalFee % unitFee) > FREE_BYTE_OVER_LIMIT) {
                        plus(1)
                    } else {
                        this
                    }
                }
            val coefficient = BigDecimal(inputCount) // 0.00000546 零钱找零
            BigDecimal.valueOf(0.00000546).add(fee.multiply(coefficient))
        }
    }

    // 合并本地未确认交易已使用的utxo
    private fun mergeLocalUsedUnspents(
        currency: String, address: String, netUnspend: MutableList<Unspend>
    ): List<Unspend> {
        val txList = walletApplication.recordService.getUncheckedTransaction(currency, address)
        // With no unchecked transactions, a copy of the response is returned unchanged.
        if (txList.isEmpty()) {
            return netUnspend.toList()
        }
        // runBlocking holds the calling IO thread until the merge finishes, even though its caller
        // getUnspentOnline is itself suspending.
        runBlocking {
            // The result is netUnspend itself, as the merge (MergeLocalUsedUnspents.kt) leaves it.
            com.dortara.common.services.transaction.mergeLocalUsedUnspents(
                txList, netUnspend, this@UnspentService, currency, address
            )
        }
        linfo("UnspentService----Test", "mergedResult:" + netUnspend.toJson())
        return netUnspend
    }

    private suspend fun addUnspends(currency: String, addressStr: String) {
        // Launching a separate coroutine means the caller does not wait for the rendezvous
        // handoff.
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            addUnspentsChannel.send(Pair(currency, addressStr))
        }
    }

    /**
     * 本地有记录的交易
     * 获取本地交易从而 添加Unspend
     * 仅方便客户端显示时无需等待网络交易记录查询
     * @return first : 输出的utxo   second:输入的utxo
     */
    internal suspend fun getDecodedInputs(
        currency: String, rawTx: String, fromAddress: String
    ): Pair<List<Unspend>, List<Unspend>> = when (currency) {
        "ZEC" -> {
            // ZEC is decoded by the RPC service. Its data is serialized back to JSON so the same
            // Bitcoin-style parser handles it.
            with(
                ApiService.rpc.fullyDecodeTransaction(
                    Params(
                        ParamsDecodeTransaction(
                            rawTx, currency
                        )
                    )
                )
            ) {
                if (this.success) {
                    val decodeResult = this.data.toJson()
                    decodeBitcoinTx(decodeResult, fromAddress)
                } else {
                    // A failed decode yields two empty lists.
                    Pair(ArrayList(), ArrayList())
                }
            }
        }

        "ADA" -> {
            // ADA yields only inputs; its created outputs are not reported.
            decodeAdaTransaction(currency, rawTx, fromAddress)
        }

        else -> {
            val decodeResult = WalletSdk.decodeTransaction(currency, rawTx)
            decodeBitcoinTx(decodeResult, fromAddress)
        }
    }

    /**
     * Outputs paying fromAddress become spendable rows, keyed by this transaction's txid and
     * output index. Every input becomes a row naming the spent transaction and index, with no
     * value or status set. Any parsing failure is logged and gives two empty lists.
     */
    private fun decodeBitcoinTx(
        decodeResult: String, fromAddress: String
    ): Pair<List<Unspend>, List<Unspend>> {
        return try {
            with(gson.fromJson(decodeResult, BitcoinTransaction::class.java)) {
                val outUnspend = vout.filter { it.scriptPubKey.addresses.contains(fromAddress) }
                    .map {
                        Unspend().apply {
                            hash = txid
                            address = fromAddress
                            outputNo = it.n
                            value = it.value
                            valueStr = it.value.toString()
                            status = 1
                        }
                    }

                val inUnspend = vin.map {
                    Unspend().apply {
                        hash = it.txid
                        address = fromAddress
                        outputNo = it.vout
                    }
                }
                Pair(outUnspend, inUnspend)
            }
        } catch (e: Exception) {
            lwarn(TAG, e.stackTraceToString())
            Pair(emptyList(), emptyList())
        }
    }

    private fun decodeAdaTransaction(
        currency: String, rawTx: String, fromAddress: String
    ): Pair<List<Unspend>, List<Unspend>> {
        val decodeResult = WalletSdk.decodeTransaction(currency, rawTx)
        // There is no try block here, so a decode or parsing failure leaves the method, unlike in
        // decodeBitcoinTx.
        with(gson.fromJson(decodeResult, AdaTransaction::class.java)) {
            val inUnspend = tx.inputs.map {
                Unspend().apply {
                    hash = it.id
                    address = fromAddress
                    outputNo = it.index
                }
            }

            // The output list is always empty for ADA.
            return Pair(arrayListOf(), inUnspend)
        }
    }

    private fun startAddUnspent() {
        // The loop ends only when the channel is closed. Each pair runs one getUnspentOnline
        // before the next is taken.
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            for (data in addUnspentsChannel) {
                getUnspentOnline(data.first, data.second)
            }
        }
    }

    // 将交易使用的utxo标记为已花费
    fun updateUnspent(txParams: String) {
        // Marks each input listed in the serialized transaction parameters as spent, matching by
        // hash and output number across all addresses. The cache is not touched, so cached lists
        // may still hold those rows until cleared.
        val params = gson.fromJson(txParams, BtcTxParams::class.java)
        val dao = DaoManager.createDao(dataConnection, Unspend::class.java)
        dao.callBatchTasks {
            params.unspends.forEach {
                // A new update builder per input keeps each where clause separate.
                val updateBuilder = dao.updateBuilder()
                updateBuilder.updateColumnValue(Unspend::status.colName, 0).where()
                    .eq(Unspend::hash.colName, it.txHash).and()
                    .eq(Unspend::outputNo.colName, it.txOutputN)
                updateBuilder.update()
            }
        }
    }
}
