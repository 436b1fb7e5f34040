/*
 * Keeps per-address in-memory estimates of TRX balance, TRC20 token balances, energy, bandwidth,
 * free bandwidth and delegable resource limits. Each value is fetched once from CurrencyUtils or
 * the RPC service and then reduced locally. The minusUnchecked methods subtract pending
 * transactions, the check methods compare a required amount with the cached figure, and
 * outFeeAndResource subtracts a transaction that has just been sent. All maps live in this
 * singleton and are shared by every caller until resetData clears them. Each subtraction applies
 * to whatever is already cached, so running the minusUnchecked methods twice without a reset
 * counts the same transactions twice.
 */
package com.dortara.common.services.transaction

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.db.Transaction
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetCanDelegatedMaxSize
import com.dortara.common.net.ParamsGetTrxAddressRes
import com.dortara.common.net.ResultTrxAddressRes
import com.dortara.common.net.bandwidthAvailableSum
import com.dortara.common.services.FeeService
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.runBlocking
import wallet.proxy.libobj.Block
import wallet.proxy.libobj.Trc20TxParams
import wallet.proxy.libobj.TrxTxParams

/**
 * TRX余额检查器
 * 未确认的交易占用的额度需要统计出来，然后进行扣除
 */
@ExperimentalUnsignedTypes
object TrxBalanceChecker {

    const val TAG = "TrxBalanceChecker"

    /**
     * 地址TRX数量余额
     */
    private val trxAmountMap = HashMap<String, BigDecimal>()
    /**
     * 免费带宽
     */
    private val freeBandwidthMap = HashMap<String, BigDecimal>()
    /**
     * 地址能量余额
     */
    private val energyBalance = HashMap<String, BigDecimal>()
    /**
     * 地址带宽余额
     */
    private val bandwidthBalance = HashMap<String, BigDecimal>()
    /**
     * 地址最大能量委托数
     */
    private val energyCanDelegateBalance = HashMap<String, BigDecimal>()
    /**
     * 地址最大带宽委托数
     */
    private val bandwidthCanDelegateBalance = HashMap<String, BigDecimal>()

    /**
     * 地址资源数据
     */
    private var addressResourceData = HashMap<String, ResultTrxAddressRes>()

    /**
     * 地址币种余额
     */
    private val addressTokenBalance = HashMap<String, HashMap<String, BigDecimal>>()

    /**
     * 重置TRX地址数据
     */
    fun resetData() {
        // Clearing every map makes the next call for any address fetch fresh data, which drops all
        // earlier local deductions.
        trxAmountMap.clear()
        freeBandwidthMap.clear()
        energyBalance.clear()
        bandwidthBalance.clear()
        energyCanDelegateBalance.clear()
        bandwidthCanDelegateBalance.clear()
        addressResourceData.clear()
        addressTokenBalance.clear()
        linfo(TAG, "Reset")
    }

    /**
     * 检查TRX地址余额是否够用
     */
    fun checkTrxBalance(
        address: String,
        amount: BigDecimal,
        walletApplication: AbsWalletApplication
    ): Boolean {
        // runBlocking blocks the calling thread until the cached or fetched balance is available.
        // Only the result is compared, so equality counts as enough: a balance of 5 and an amount
        // of 5 gives true.
        return runBlocking {
            getBalance(
                address,
                walletApplication
            )
        } >= amount
    }

    /**
     * 出账
     * @param address  出账地址
     * @param amount   出账数量
     * @param walletApplication   钱包环境
     */
    suspend fun outAmount(
        address: String,
        amount: BigDecimal,
        walletApplication: AbsWalletApplication
    ) {
        // A missing or unparseable balance is cached as zero, so the subtraction below can leave a
        // negative value rather than being skipped.
        if (!trxAmountMap.containsKey(address)) {
            trxAmountMap[address] =
                CurrencyUtils.getBalance("TRX", "TRX", address, walletApplication.deviceId!!)
                    ?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        }
        // Subtraction works on the cached value, so repeated calls accumulate. For example,
        // starting at 100 and calling with 30 and then 20 leaves 50.
        trxAmountMap[address]?.run {
            trxAmountMap[address] = subtract(amount)
        }
    }

    /**
     * 获取余额
     */
    suspend fun getBalance(address: String, walletApplication: AbsWalletApplication): BigDecimal {
        // If the balance lookup returns null, zero is returned and nothing is cached, so the next
        // call tries again. Later calls return the cached value, including any reductions made by
        // outAmount.
        if (!trxAmountMap.containsKey(address)) {
            CurrencyUtils.getBalance("TRX", "TRX", address, walletApplication.deviceId!!)?.let {
                trxAmountMap[address] = BigDecimal(it)
            } ?: return BigDecimal.ZERO
        }
        return trxAmountMap[address] ?: BigDecimal.ZERO
    }

    /**
     * 获取币种余额
     */
    suspend fun getTokenBalance(
        address: String,
        flag: String,
        walletApplication: AbsWalletApplication
    ): BigDecimal {
        // The cache is keyed by address and flag. A flag not yet stored for an address is
        // fetched and added to that address's map.
        if (addressTokenBalance[address]?.containsKey(flag) != true) {
            // Unlike checkTokenAmount, this path stores the raw fetched balance without
            // subtracting unconfirmed token transfers.
            CurrencyUtils.getBalance("TRC20", flag, address, walletApplication.deviceId!!)
                ?.let { amt ->
                    addressTokenBalance.getOrPut(address) { HashMap<String, BigDecimal>() }[flag] = BigDecimal(amt)
                }
                ?: return BigDecimal.ZERO
        }
        return addressTokenBalance[address]?.get(flag) ?: BigDecimal.ZERO
    }

    /**
     * 检查地址能量是否足够
     */
    suspend fun checkEnergyBalance(address: String, amount: BigDecimal, isDelegate: Boolean = false): Boolean? {
        // The non-delegate path reads the energy balance filled by getAddressResourceData. It
        // returns null when that fetch failed and nothing was cached.
        if (!isDelegate) {
            if (!energyBalance.containsKey(address)) {
                getAddressResourceData(address)
            }
            return energyBalance[address]?.let { it >= amount }
        } else {
            if (!energyCanDelegateBalance.containsKey(address)) {
                // One request fills both the energy and bandwidth delegation limits, so a later
                // delegated bandwidth check for the same address uses the cache. A failed request
                // returns null and caches nothing.
                val resultTrxEnergyDelegateSizeRes = ApiService.rpc.getCanDelegatedMaxSize(
                    Params(ParamsGetCanDelegatedMaxSize(address))
                )
                if (!resultTrxEnergyDelegateSizeRes.success) return null
                resultTrxEnergyDelegateSizeRes.data.let {
                    energyCanDelegateBalance[address] = it.maxAmountForEnergy!!
                    bandwidthCanDelegateBalance[address] = it.maxAmountForNet!!
                }
            }
            return energyCanDelegateBalance[address]?.let { it >= amount }
        }
    }

    /**
     * 出账
     */
    fun outEnergy(address: String, amount: BigDecimal, isDelegate: Boolean = false) {
        // With isDelegate the delegable energy limit is reduced as well. The energy balance below
        // is reduced on every call, whatever the flag. Addresses with nothing cached are left
        // untouched.
        if (isDelegate) {
            energyCanDelegateBalance[address]?.run {
                energyCanDelegateBalance[address] = subtract(amount)
            }
        }
        energyBalance[address]?.run {
            energyBalance[address] = subtract(amount)
        }
    }

    /**
     * 检查交易所需的手续费是否足够
     */
    suspend fun checkTxNeedFeeEnough(transaction: Transaction, walletApplication: AbsWalletApplication): Boolean? {

        // When trxExtData is empty, the fee is added to the amount for the first check. For
        // example, amount 10 and fee 1.1 give a requirement of 11.1.
        var needAmount = transaction.amountDecimal
        if (transaction.trxExtData.isNullOrEmpty()) {
            needAmount += transaction.feeDecimal
        }

        var balanceEnough = checkTrxBalance(transaction.sourceAddress!!, needAmount, walletApplication)

        linfo(TAG, "address=${transaction.sourceAddress},balanceEnough=${balanceEnough}")
        if (balanceEnough) {
            return true
        } else {
            // 如果账户余额不足，查看转账金额是否够用，够用再进行下一步的判断
            balanceEnough = checkTrxBalance(transaction.sourceAddress!!, transaction.amountDecimal, walletApplication)
        }
        // This point is reached only when the amount alone fits. With a balance of 10.5, the 11.1
        // check fails and the 10 check passes, so the bandwidth then decides whether the fee can
        // be covered by resources.
        if (balanceEnough) {
            // 判断带宽是否足够
            val enableDelegateBandwidth = checkTxNeedBandwidth(transaction) ?: return null

            // A null from the bandwidth check, meaning the resource data could not be loaded, is
            // returned as null before this point so the caller can tell it apart from false.
            if (!enableDelegateBandwidth) return false

            val memo = transaction.memo

            val isMemo = !(memo.isNullOrEmpty())

            if (!isMemo) {
                return true
            } else {
                val options = FeeService.getTrxFeeOptions()
                // 扣除memo的金额 1TRX
                var memoFeeAmount = options?.memoFee?.toBigDecimalOrNull() ?: BigDecimal.ONE
                // 再检查TRX够不够
                memoFeeAmount += transaction.amountDecimal

                val enableDelegateTrx =
                    checkTrxBalance(transaction.sourceAddress!!, memoFeeAmount, walletApplication)
                return enableDelegateTrx
            }
        }

        return false
    }

    /**
     * 检查带宽是否足够
     */
    suspend fun checkTxNeedBandwidth(transaction: Transaction): Boolean? {

        // The estimated transaction length is compared directly with the bandwidth balance,
        // without dividing by a price.
        val txLength = calculateTxLength(transaction)
        return checkBandwidthBalance(transaction.sourceAddress!!, BigDecimal.valueOf(txLength))
    }

    /**
     * 检查带宽
     */
    suspend fun checkBandwidthBalance(address: String, amount: BigDecimal, isDelegate: Boolean = false): Boolean? {
        // This mirrors checkEnergyBalance but for bandwidth. Both the non-delegate fetch and the
        // delegate request fill both resource kinds at once.
        if (!isDelegate) {
            if (!bandwidthBalance.containsKey(address)) {
                getAddressResourceData(address)
            }
            return bandwidthBalance[address]?.let { it >= amount }
        } else {
            if (!bandwidthCanDelegateBalance.containsKey(address)) {
                val resultTrxEnergyDelegateSizeRes = ApiService.rpc.getCanDelegatedMaxSize(
                    Params(ParamsGetCanDelegatedMaxSize(address))
                )
                if (!resultTrxEnergyDelegateSizeRes.success) return null
                resultTrxEnergyDelegateSizeRes.data.let {
                    energyCanDelegateBalance[address] = it.maxAmountForEnergy!!
                    bandwidthCanDelegateBalance[address] = it.maxAmountForNet!!
                }
            }
            return bandwidthCanDelegateBalance[address]?.let { it >= amount }
        }
    }

    /**
     * Resource data is fetched only when nothing is cached for the address, so earlier local
     * deductions are kept.
     */
    suspend fun refreshResourceData(address: String) {
        if (addressResourceData[address] == null) {
            getAddressResourceData(address)
        }

        // Both delegation limits must be present to skip the request, because one response fills
        // both.
        if (bandwidthCanDelegateBalance[address] != null && energyCanDelegateBalance[address] != null) {
            return
        }
        val result = ApiService.rpc.getCanDelegatedMaxSize(
            Params(ParamsGetCanDelegatedMaxSize(address))
        )
        // On failure nothing is stored. On success a missing maximum is stored as zero, so later
        // delegated checks do not fetch again.
        if (result.success) {
            energyCanDelegateBalance[address] = result.data.maxAmountForEnergy ?: BigDecimal.ZERO
            bandwidthCanDelegateBalance[address] = result.data.maxAmountForNet ?: BigDecimal.ZERO
        }
    }


    /**
     * 扣除地址带宽
     * @param address 扣除带宽的地址
     * @param amount 交易长度
     * @param txbandwidthList 新增的交易长度
     * @return 需要从TRX中扣除的交易
     */
    fun outBandwidth(
        address: String,
        amount: BigDecimal,
        txbandwidthList: MutableList<Pair<Transaction, BigDecimal>> = arrayListOf(),
        isDelegate: Boolean = false
    ): List<Transaction> {
        // The delegable bandwidth limit is reduced by amount. The rest of the method also charges
        // the transaction list or the ordinary bandwidth balance.
        if (isDelegate) {
            bandwidthCanDelegateBalance[address]?.run {
                bandwidthCanDelegateBalance[address] = subtract(amount)
            }
        }
        // 已消耗的免费带宽
        val byFreeList = ArrayList<Pair<Transaction, BigDecimal>>()

        // With a list, amount is ignored and each pair's second value is charged instead. Without
        // a list, amount is taken from the bandwidth balance.
        if (txbandwidthList.isNotEmpty()) {
            // Sorting the lengths in ascending order covers as many transactions as possible from
            // free bandwidth. It also means that once one does not fit, none of the later, larger
            // ones would fit either.
            val tempList = txbandwidthList.sortedBy { it.second }

            // 首先使用免费带宽
            (freeBandwidthMap[address] ?: addressResourceData[address]?.freeBandwidthLimit)?.run {
                // The first use per address starts from freeBandwidthLimit in the resource data.
                // After that the remaining free amount stored in freeBandwidthMap is used.
                var freeBandwidth = this
                // Example: with 600 free and lengths 400, 250 and 300, sorted to 250, 300 and 400,
                // the first two fit and leave 50. The 400 stops the loop, and freeBandwidthMap
                // becomes 50.
                tempList.forEach { tx ->
                    if (freeBandwidth >= tx.second) {
                        freeBandwidth -= tx.second
                        byFreeList.add(tx)
                    } else {
                        // 免费额度 不足
                        // 使用代理的带宽
                        freeBandwidthMap[address] = freeBandwidth
                        // This leaves the run block, which skips the store after the loop. The
                        // remaining free amount has already been saved on the line above.
                        return@run
                    }
                }
                freeBandwidthMap[address] = freeBandwidth
            }
            // Transactions covered by free bandwidth are removed from the caller's mutable list,
            // so the list itself is changed.
            txbandwidthList.removeAll(byFreeList)
            // Each transaction left over is charged to the bandwidth balance if it fits on its
            // own. Continuing the example, a balance of 500 covers the 400 and leaves 100, while a
            // transaction that does not fit stays uncovered.
            tempList.filterNot { byFreeList.contains(it) }.forEach { tx ->
                bandwidthBalance[address]?.run {
                    if (this >= tx.second) {
                        bandwidthBalance[address] = this - tx.second
                        byFreeList.add(tx)
                    }
                }
            }
        } else {
            bandwidthBalance[address]?.run {
                bandwidthBalance[address] = subtract(amount)
            }
        }

        // Whatever remains are the transactions that neither free nor staked bandwidth covered.
        // Callers charge their TRX fee for these.
        txbandwidthList.removeAll(byFreeList)

        // Without a list the result is always empty, so callers that pass no list never get
        // transactions to charge.
        return txbandwidthList.map { it.first }
    }

    /**
     * 预估交易带宽长度
     */
    fun calculateTxLength(transaction: Transaction): Long {

        // TRC20 transfers are estimated through the separate token helper. Every other currency
        // uses the TRX helper below.
        if (transaction.currency == "TRC20") {
            return calculateTrc20Length(transaction)
        }
        // 模拟块
        val block = Block(
            "00000000030a24142ef81ded9c05cf79c226dfe571599a24d471881d6f636620",
            50996244L,
            System.currentTimeMillis()
        )

        // 交易类型
        val transactionType = when (transaction.type) {
            // 资源委托
            22, 23 -> {
                // Transaction types 22 and 23 pass 57, types 24 and 25 pass 58, and all other
                // types pass 1 as transactionType to the helper.
                57
            }
            24, 25 -> {
                58
            }
            else -> {
                1
            }
        }
        // needChainId is 0 only for types 22 and 24, and 1 for everything else.
        val needChainId = when (transaction.type) {
            22, 24 -> {
                0
            }
            else -> {
                1
            }
        }

        // Transactions without a target use the source address, so the helper always receives an
        // address in that slot.
        val targetAddress = transaction.targetAddress.ifEmpty {
            transaction.sourceAddress!!
        }

        // The estimate depends on the amount, fee and current timestamp, so the same transaction
        // can give slightly different lengths on different calls.
        return GoCoinHelper.calculateTrxTxLength(
            TrxTxParams(
                targetAddress,
                transaction.amountDecimal,
                transaction.feeDecimal,
                null,
                transaction.sourceAddress!!,
                transactionType,
                block,
                System.currentTimeMillis(),
                needChainId
            )
        )

    }

    /**
     * 预估trc20带宽长度
     */
    fun calculateTrc20Length(transaction: Transaction): Long {

        // This uses the same fixed block values as calculateTxLength, with the current time.
        val block = Block(
            "00000000030a24142ef81ded9c05cf79c226dfe571599a24d471881d6f636620",
            50996244L,
            System.currentTimeMillis()
        )

        val targetAddress = transaction.targetAddress.ifEmpty {
            transaction.sourceAddress!!
        }

        // flag and accuracy must be non-null for token transactions, otherwise the !! operators
        // throw.
        return GoCoinHelper.calculateTrc20TxLength(
            Trc20TxParams(
                targetAddress,
                transaction.amountDecimal,
                transaction.feeDecimal,
                null,
                transaction.sourceAddress!!,
                31,
                block,
                transaction.flag!!,
                transaction.accuracy!!.toLong(),
                System.currentTimeMillis()
            )
        )
    }


    /**
     * 获取带宽带宽价格
     */
    suspend fun getBandwidthPrice(address: String): BigDecimal? {
        // A fetch happens only when no address at all is cached. Once any address is loaded, its
        // data supplies the price for every address.
        if (addressResourceData.isEmpty()) {
            getAddressResourceData(address)
        }
        // The price comes from the first cached entry that has one, whichever address it belongs
        // to. Null is returned when no entry has a price.
        return addressResourceData.values.firstNotNullOfOrNull {
            it.stakeNetPrice
        }
    }

    /**
     * 获取能量价格
     */
    suspend fun getEnergyPrice(address: String): BigDecimal? {
        if (addressResourceData.isEmpty()) {
            getAddressResourceData(address)
        }
        // firstNotNullOf throws NoSuchElementException when no cached entry has an energy price,
        // whereas the bandwidth variant returns null.
        return addressResourceData.values.firstNotNullOf {
            it.stakeEnergyPrice
        }
    }

    /**
     * 地址是否已激活
     */
    suspend fun isActive(address: String): Boolean? {
        // getAddressResourceData returns true on failure, so a failed lookup gives null here, and
        // success reads the freshly cached entry.
        return if (addressResourceData.containsKey(address)) {
            addressResourceData[address]!!.isActivated
        } else {
            val fail = getAddressResourceData(address)
            if (fail) {
                null
            } else {
                addressResourceData[address]!!.isActivated
            }
        }
    }

    /**
     * 获取地址资源数据
     */
    private suspend fun getAddressResourceData(address: String): Boolean {
        val resultTrxAddressRes = ApiService.rpc.getTrxAddressResource(
            Params(ParamsGetTrxAddressRes(address))
        )
        // A failed request caches nothing and reports true, which is the failure signal isActive
        // checks.
        if (!resultTrxAddressRes.success) return true
        addressResourceData[address] = resultTrxAddressRes.data
        // Existing energy and bandwidth balances are kept, so refetching resource data does not
        // undo local deductions already made.
        if (!energyBalance.containsKey(address)) {
            energyBalance[address] = resultTrxAddressRes.data.energyAvailable ?: BigDecimal.ZERO
        }
        if (!bandwidthBalance.containsKey(address)) {
            bandwidthBalance[address] =
                resultTrxAddressRes.data.bandwidthAvailableSum()
        }

        return false
    }

    /**
     * 余额中扣除未确认的交易
     */
    suspend fun minusUncheckedTxAmount(
        transactions: Collection<Transaction>,
        walletApplication: AbsWalletApplication
    ) {
        // The input is copied, so the filtering here leaves the caller's collection unchanged.
        val uncheckedTxList = transactions.toMutableList()
        // 过滤没有来源地址的交易
        uncheckedTxList.removeAll { it.sourceAddress.isNullOrEmpty() }
        // Grouping by source address means each address is refreshed once and all of its pending
        // transactions are subtracted together.
        val uncheckedMap = uncheckedTxList.groupBy { it.sourceAddress!! }
        // memo还没算上

        uncheckedMap.forEach { (address, txList) ->
            linfo(TAG, "$address 未确认的TRX交易 hash=${txList.map {
                it.hash
            }.toJson()}")
            refreshResourceData(address)
            // 委托能量
            val delegateEnergyAmount = txList.filter {
                // Only type 23 amounts count as delegated energy. The summed amount is taken from
                // both the delegable and the staked energy balance.
                it.type == 23
            }.fold(BigDecimal.valueOf(0)) { acc: BigDecimal, tx: Transaction ->
                acc + tx.amountDecimal
            }
            if (delegateEnergyAmount > BigDecimal.ZERO) {
                // 扣除委托的能量
                outEnergy(address, delegateEnergyAmount, true)
            }
            // 委托带宽
            val delegateBandwidthAmount = txList.filter {
                it.type == 22
            }.fold(BigDecimal.valueOf(0)) { acc: BigDecimal, tx: Transaction ->
                acc + tx.amountDecimal
            }
            // This refresh finds both resource entries already cached after the first refresh
            // unless that delegation request failed, in which case it tries again.
            refreshResourceData(address)
            if (delegateBandwidthAmount > BigDecimal.ZERO) {
                // 扣除委托的带宽
                outBandwidth(address, delegateBandwidthAmount, isDelegate = true)
            }
            // 普通转账带宽
            // 从Tx提取出对应的交易长度和pair
            val txLengthList = txList.map {
                // Each pending transaction is paired with its estimated length, and outBandwidth
                // consumes these pairs from free and then staked bandwidth.
                Pair(it, calculateTxLength(it).toBigDecimal())
            }.toMutableList()
            //计算交易需要的总带宽数
            val txLength = txLengthList.fold(BigDecimal.valueOf(0)) { acc, pair ->
                acc + pair.second
            }
            // 首先扣除免费额度
            // 查询哪些带宽并不需要扣除
            val txList2 = addressResourceData[address]?.run {
                // Here useSize only feeds outBandwidth's amount, which is ignored because the list
                // is never empty. If no resource data is cached, every transaction is treated as
                // uncovered.
                val useSize = txLength.divide(this.stakeNetPrice!!, 0, RoundingMode.UP)
                outBandwidth(address, useSize, txLengthList)
            } ?: txLengthList.map {
                it.first
            }
            // Only uncovered transactions contribute their fee. For example, two uncovered
            // transactions with fees 0.3 and 0.4 give a feeSum of 0.7.
            val feeSum = txList2.fold(BigDecimal.valueOf(0)) { acc, tx ->
                acc + tx.feeDecimal
            }

            // 需要扣除TRX的交易记录
            val amtTxList = txList.filter {
                // Only type 0 transactions in TRX reduce the TRX amount. Delegation amounts were
                // already charged to resources above.
                it.type == 0
            }.filter {
                it.currency == "TRX"
            }
            val transferAmount =
                amtTxList.fold(BigDecimal.valueOf(0)) { acc, tx ->
                    acc + tx.amountDecimal
                }

            // Continuing the example, 0.7 in fees plus transfers of 5 and 2 removes 7.7 from the
            // cached TRX balance.
            outAmount(address, feeSum + transferAmount, walletApplication)

            linfo(
                "TrxBalanceChecker-minusUncheckedTxAmount",
                "$address delegateEnergyAmount=$delegateEnergyAmount delegateBandwidthAmount=$delegateBandwidthAmount feeSum=$feeSum transferAmount=$transferAmount availableBalance=${trxAmountMap[address]}TRX"
            )
        }
    }

    /**
     * 余额中扣除未确认的交易
     */
    suspend fun minusUncheckedTokenResource(
        transactions: Collection<Transaction>,
        walletApplication: AbsWalletApplication
    ) {

        // Transactions without a source address or a token flag are dropped, because the length
        // estimate and the energy lookup need both.
        val uncheckedTxList = transactions.toMutableList()
        // 过滤没有来源地址或币种标识的交易
        uncheckedTxList.removeAll { it.sourceAddress.isNullOrEmpty() || it.flag.isNullOrEmpty() }
        val uncheckedMap = uncheckedTxList.groupBy { it.sourceAddress!! }

        uncheckedMap.forEach { (address, txList) ->
            linfo(TAG, "$address 未确认的TRC20交易 hash=${txList.map {
                it.hash
            }.toJson()}")
            refreshResourceData(address)

            // Each token transaction is charged separately with a one-element list, so free and
            // staked bandwidth are consumed one transaction at a time.
            txList.forEach { t ->
                // 普通转账带宽
                // 从Tx提取出对应的交易长度和pair
                val txLengthList = listOf(t).map {
                    // calculateTxLength sends TRC20 transactions to calculateTrc20Length, so these
                    // lengths come from the token helper.
                    Pair(it, calculateTxLength(it).toBigDecimal())
                }.toMutableList()
                //计算交易需要的总带宽数
                val txLength = txLengthList.fold(BigDecimal.valueOf(0)) { acc, pair ->
                    acc + pair.second
                }
                // This value is only logged. It stays null when no resource data is cached for the
                // address.
                var delegateBandwidthAmount: BigDecimal? = null
                // 首先扣除免费额度
                // 查询哪些带宽并不需要扣除
                val txList2 = addressResourceData[address]?.run {
                    // useSize is recorded for the log. outBandwidth still charges the pair's raw
                    // length, not useSize.
                    val useSize = txLength.divide(this.stakeNetPrice!!, 0, RoundingMode.UP)
                    delegateBandwidthAmount = useSize
                    outBandwidth(address, useSize, txLengthList)
                } ?: txLengthList.map {
                    it.first
                }
                // The fee is non-zero only when outBandwidth returned the transaction as
                // uncovered, and it is then charged in TRX.
                val feeSum = txList2.fold(BigDecimal.valueOf(0)) { acc, tx ->
                    acc + tx.feeDecimal
                }
                // 代币手续费
                outAmount(address, feeSum, walletApplication)

                // 能耗
                val delegateEnergyAmount = FeeService.getTrc20EnergyFee(t.flag!!)
                // A flag with no known energy fee leaves the energy balance unchanged.
                delegateEnergyAmount?.let {
                    outEnergy(address, it)
                }

                linfo(
                    "TrxBalanceChecker-minusUncheckedTokenResource",
                    "$address delegateEnergyAmount=$delegateEnergyAmount delegateBandwidthAmount=$delegateBandwidthAmount feeSum=$feeSum"
                )
            }

        }
    }


    /**
     * 检查币种余额是否够用
     */
    suspend fun checkTokenAmount(
        transaction: Transaction,
        walletApplication: AbsWalletApplication
    ): Boolean? {
        // Both values must be set for token transactions, otherwise the !! operators throw.
        val address = transaction.sourceAddress!!
        val flag = transaction.flag!!
        linfo(TAG, addressTokenBalance.toJson())
        // The balance is loaded and pending transfers subtracted only on the first check for this
        // address and flag. Later checks rely on outTokenAmount deductions. If getTokenBalance has
        // already cached this flag, the stored value is used as is.
        if (addressTokenBalance[address]?.get(flag) == null) {
            val amt =
                CurrencyUtils.getBalance("TRC20", flag, address, walletApplication.deviceId!!)
                    ?: return null
            // A fresh map stores BigDecimal(amt), while an existing map stores an unparseable
            // string as zero.
            if (addressTokenBalance[address] == null) {
                val map = HashMap<String, BigDecimal>()
                map[flag] = BigDecimal(amt)
                addressTokenBalance[address] = map
            } else {
                addressTokenBalance[address]!![flag] = amt.toBigDecimalOrNull() ?: BigDecimal.ZERO
            }

            // 减去未确认的交易
            walletApplication.recordService.getUncheckedTransaction("TRC20", address).filter {
                it.flag == flag
            }.run {
                // Example: a fetched balance of 100 and unconfirmed transfers of 30 and 20 leave
                // 50 cached, so a request for 60 returns false.
                addressTokenBalance[address]!![flag] = addressTokenBalance[address]!![flag]!!.subtract(fold(BigDecimal.valueOf(0)) { acc, tx ->
                    acc + tx.amountDecimal
                })
            }
        }
        linfo(
            TAG,
            "balance=${addressTokenBalance[address]!![flag]!!.toPlainString()},needAmount=${transaction.amountDecimal.toPlainString()}"
        )
        return addressTokenBalance[address]!![flag]!! >= transaction.amountDecimal
    }

    /**
     * 检查能量是否够用
     */
    suspend fun checkEnergyBalance(
        transaction: Transaction,
        walletApplication: AbsWalletApplication
    ): Boolean? {

        val flag = transaction.flag!!

        // Returns null when FeeService has no energy fee for the flag, or when the energy lookup
        // for the address fails.
        return FeeService.getTrc20EnergyFee(flag)?.let {
            checkEnergyBalance(transaction.sourceAddress!!, it)
        }

    }

    /**
     * 从余额中扣除手续费
     */
    suspend fun outFeeAndResource(transaction: Transaction, walletApplication: AbsWalletApplication) {

        // The estimated length is divided by the bandwidth price, rounded up, to get the bandwidth
        // units charged below.
        val txLength = calculateTxLength(transaction)

        // Example: a length of 268 at a price of 1 gives a useSize of 268. If bandwidth does not
        // cover it, 268 is also subtracted from the TRX balance.
        getBandwidthPrice(transaction.sourceAddress!!)?.let {

            // 需要消耗的资源数
            val useSize = BigDecimal.valueOf(txLength).divide(it, 0, RoundingMode.UP)

            // Passing a one-element list makes outBandwidth try free bandwidth first and then
            // staked bandwidth. The returned list is non-empty only when neither covers it.
            val outResult = outBandwidth(transaction.sourceAddress!!, useSize, mutableListOf<Pair<Transaction, BigDecimal>>().also {
                it.add(Pair(transaction, useSize))
            })
            if (outResult.isNotEmpty()) {
                outAmount(
                    transaction.sourceAddress!!,
                    useSize,
                    walletApplication
                )
            }
        } ?: outAmount(
            transaction.sourceAddress!!,
            transaction.amountDecimal,
            walletApplication
        )

        // Type-specific deductions apply only to TRX. Type 22 reduces delegable and ordinary
        // bandwidth, type 23 reduces energy, type 0 reduces the transfer amount, and type 26
        // reduces the fee.
        if (transaction.currency == "TRX") {
            if (transaction.type == 22) {
                outBandwidth(transaction.sourceAddress!!, transaction.amountDecimal, isDelegate = true)
            }
            if (transaction.type == 23) {
                outEnergy(transaction.sourceAddress!!, transaction.amountDecimal, isDelegate = true)
            }
            if (transaction.type == 0) {
                outAmount(
                    transaction.sourceAddress!!,
                    transaction.amountDecimal,
                    walletApplication
                )
            }
            if (transaction.type == 26) {
                outAmount(
                    transaction.sourceAddress!!,
                    transaction.feeDecimal,
                    walletApplication
                )
            }
        }
        val memo = transaction.memo
        val isMemo = !(memo.isNullOrEmpty())
        if (!isMemo) {
        } else {
            // A memo charges the configured memo fee, or 1 when options are missing or
            // unparseable, in addition to the other deductions.
            val options = FeeService.getTrxFeeOptions()
            // 扣除memo的金额 1TRX
            var memoFeeAmount = options?.memoFee?.toBigDecimalOrNull() ?: BigDecimal.ONE
            outAmount(
                transaction.sourceAddress!!,
                memoFeeAmount,
                walletApplication
            )
        }
        if (transaction.currency == "TRC20") {
            // A missing energy fee charges Long.MAX_VALUE, so any cached energy balance for the
            // address becomes negative and later energy checks return false.
            val feeAmount = FeeService.getTrc20EnergyFee(transaction.flag!!) ?: BigDecimal.valueOf(
                Long.MAX_VALUE
            )
            outEnergy(transaction.sourceAddress!!, feeAmount)
            outTokenAmount(
                transaction.sourceAddress!!,
                transaction.flag!!,
                transaction.amountDecimal
            )
        }
        if (!isMemo) {
        } else {
            val options = FeeService.getTrxFeeOptions()
            // 扣除memo的金额 1TRX
            var memoFeeAmount = options?.memoFee?.toBigDecimalOrNull() ?: BigDecimal.ONE
            // 再检查TRX够不够
            memoFeeAmount += transaction.amountDecimal

            checkTrxBalance(
                transaction.sourceAddress!!,
                memoFeeAmount,
                walletApplication
            )
        }
        // The full state of every cache is logged after the deductions.
        val map = HashMap<String, Any>()
        map["trxAmountMap"] = trxAmountMap
        map["freeBandwidthMap"] = freeBandwidthMap
        map["energyBalance"] = energyBalance
        map["bandwidthBalance"] = bandwidthBalance
        map["energyCanDelegateBalance"] = energyCanDelegateBalance
        map["bandwidthCanDelegateBalance"] = bandwidthCanDelegateBalance
        map["addressResourceData"] = addressResourceData
        map["addressTokenBalance"] = addressTokenBalance
        linfo(
            TAG,
            map.toJson()
        )
    }


    /**
     * 币种出账
     */
    private fun outTokenAmount(sourceAddress: String, flag: String, amountDecimal: BigDecimal) {
        // Only a token balance that is already cached is reduced. Otherwise the next
        // checkTokenAmount fetches the balance and subtracts pending transfers itself.
        addressTokenBalance[sourceAddress]?.run {
            get(flag)?.let {
                this[flag] = it.subtract(amountDecimal)
            }
        }
    }
}
