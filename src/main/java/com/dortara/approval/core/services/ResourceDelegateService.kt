/*
 * Manages resource-pool delegations of bandwidth and energy for TRX addresses. It asks the remote
 * RPC service to delegate or reclaim resources, stores each granted delegation as a
 * ResourceDelegateRecord, and links it to the transactions it serves through map rows.
 * calculateTrxRequiredResources sizes a request by summing per-transaction bandwidth and, for
 * tokens, energy, using the address's stake prices. requestResourcePoolDelegate then sends those
 * amounts and persists the returned record ids. checkResPoolDelegateStatus later finds a
 * transaction's delegation through the map rows and queries its state, caching answers briefly,
 * and construction closes out delegations whose transactions have all progressed.
 */
package com.dortara.approval.core.services

import cn.hutool.cache.impl.LRUCache
import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.ResourceDelegateRecordMap
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.DelegateResourceRecordMapDao
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.db.ResourceDelegateRecord
import com.dortara.common.db.ResourceDelegateRecordDao
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.toJson
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDelegateResource
import com.dortara.common.net.ParamsGetTrxAddressRes
import com.dortara.common.net.ParamsTrxCheckResPoolStatus
import com.dortara.common.net.ParamsTrxResPoolUndelegate
import com.dortara.common.net.ResultTrxAddressRes
import com.dortara.common.net.ResultTrxResPoolDelegate
import com.dortara.common.services.AbsResourceDelegateService
import com.dortara.common.services.FeeService
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import java.math.RoundingMode
import java.sql.SQLException
import kotlinx.coroutines.runBlocking

class ResourceDelegateService(private val walletApplication: WalletApplication) :
    AbsResourceDelegateService(walletApplication) {
    /**
     * Both DAOs use the hot data connection source, so delegation records and their transaction
     * map rows live in the same store.
     */
    private val hotResourceDelegateRecordDao = ResourceDelegateRecordDao(walletApplication.hotDataConnectionSource)
    private val delegateRecordMap = DelegateResourceRecordMapDao(walletApplication.hotDataConnectionSource)
    /**
     * Short-lived cache of delegation status answers keyed by delegate record id: at most 50
     * entries, each expiring after 20 seconds, so repeated checks for one delegation within that
     * window reuse the last RPC answer.
     */
    private val recordIdStatus: LRUCache<String, Boolean> = LRUCache(50, 20 * 1000L)

    init {
        // Mark delegations as finished (status 4) once all their linked transactions reached status 2 or higher
        val records = hotResourceDelegateRecordDao.getAllDelegateSuccessRecords(1)
        val transactionDao = TransactionDao(walletApplication.hotDataConnectionSource)
        for (record in records) {
            // recordId holds a comma-separated list of linked transaction record ids; the list is
            // mutable so that finished ones can be removed.
            val recordId = record.recordId.split(",").toMutableList()
            val detailRecord = transactionDao.getTransactionsByRecordIds(recordId)
                .filter { it.status >= 2 }
            // Example: for "a,b" where a has status 2 and b has status 1, only a is removed and
            // the record stays open. If both reach 2 or higher, the list empties. If no linked
            // transaction has progressed, the record is skipped entirely.
            if (detailRecord.isNotEmpty()) {
                recordId.removeAll(detailRecord.map { it.recordId })
                if (recordId.isEmpty()) {
                    record.status = 4
                    hotResourceDelegateRecordDao.updateRecords(record)
                }
            }
        }
    }

    fun getDelegatedRecordId() = delegateRecordMap.getResourceDelegatedRecord()

    /**
     * Passes the id straight to deleteRecordId; delegateType is not used in the lookup.
     */
    fun removeCachedTxRecordId(txRecordId: String, delegateType: Int) {
        delegateRecordMap.deleteRecordId(txRecordId)
    }

    /**
     * Returns null when the transaction has no mapped delegation of this type, when the RPC call
     * fails, or when the delegation is gone. It returns true when the remote txStatus is 1 and
     * false for any other status.
     */
    override suspend fun checkResPoolDelegateStatus(tx: Transaction, type: Int): Boolean? {
        val recordId = delegateRecordMap.getDelegateRecordId(tx.recordId, type) ?: return null
        val status = recordIdStatus.get(recordId, false) {
            // The cache loader is not a suspend function, so the RPC call is wrapped in
            // runBlocking even though the enclosing method is suspend.
            val result = runBlocking {
                ApiService.rpc.checkResourceStatus(Params(ParamsTrxCheckResPoolStatus(recordId, 0)))
            }
            linfo(TAG, "checkResPoolDelegateStatus:${result.toJson()} -----${tx.recordId}-----$type")
            if (!result.success) return@get null
            // txStatus 2: the delegation is gone, drop the mapping; 1: delegation is active
            if (result.data!!.txStatus == 2) {
                removeCachedTxRecordId(tx.recordId, type)
                return@get null
            }
            // Any txStatus other than 1 or 2 yields false, which is cached like a true result.
            result.data!!.txStatus == 1
        }
        return status
    }

    override fun requestResourcePoolDelegate(
        address: String,
        currency: String,
        flag: String,
        amountForNet: String,
        amountForEnergy: String,
        txList: List<Transaction>?
    ): BaseResult<List<ResultTrxResPoolDelegate>>? {
        // Every element of txList must be a TransactionBuildRecord, and this cast runs before the
        // try block. A null list sends an empty id list to the RPC.
        val txRecordList = txList?.map { (it as TransactionBuildRecord).recordId } ?: arrayListOf()
        return try {
            val result = runBlocking {
                ApiService.rpc.delegateResource(
                    Params(
                        ParamsDelegateResource(
                            address,
                            BigDecimal(amountForNet),
                            BigDecimal(amountForEnergy),
                            walletApplication.deviceId!!,
                            txRecordList
                        )
                    )
                )
            }
            val delegateResourceMap = mutableListOf<ResourceDelegateRecordMap>()
            // The RPC result is returned whether or not it succeeded. Records and map rows are
            // only written when it succeeded with at least one entry.
            if (result.success && result.data.isNotEmpty()) {
                // resourceType 0 is bandwidth and 1 is energy. Only the first entry of each type
                // is used, and either may be absent, so one kind can be granted without the other.
                val netRecordId = result.data.firstOrNull { it.resourceType == 0 }?.recordId
                val energyRecordId = result.data.firstOrNull { it.resourceType == 1 }?.recordId
                val resourceDelegateRecords = mutableListOf<ResourceDelegateRecord>()
                if (netRecordId != null) {
                    linfo(TAG, "${address} 成功申请资源池代理带宽 数量 $amountForNet TRX")
                    resourceDelegateRecords.add(
                        ResourceDelegateRecord().apply {
                            this.toAddress = address
                            this.amount = amountForNet
                            this.currency = currency
                            this.status = 0
                            this.resourceOrigin = 1
                            this.resourceType = 0
                            this.recordId = netRecordId
                        }
                    )
                    // One map row per transaction links the bandwidth delegation id to that
                    // transaction's record id, with type 0, so checkResPoolDelegateStatus can find
                    // it later.
                    txList?.forEach { tx ->
                        val map = ResourceDelegateRecordMap().apply {
                            this.delegateTxRecordId = netRecordId
                            this.type = 0
                            this.withdrawTxRecordId = tx.recordId
                        }
                        delegateResourceMap.add(map)
                    }
                }
                if (energyRecordId != null) {
                    linfo(TAG, "${address} 成功申请资源池代理能量 数量 $amountForEnergy TRX")
                    resourceDelegateRecords.add(
                        ResourceDelegateRecord().apply {
                            this.toAddress = address
                            this.amount = amountForEnergy
                            this.currency = currency
                            this.status = 0
                            this.resourceOrigin = 1
                            this.resourceType = 1
                            this.recordId = energyRecordId
                        }
                    )
                    // Same linking as for bandwidth, with type 1, so a transaction can have up to
                    // two map rows.
                    txList?.forEach { tx ->
                        val map = ResourceDelegateRecordMap().apply {
                            this.delegateTxRecordId = energyRecordId
                            this.type = 1
                            this.withdrawTxRecordId = tx.recordId
                        }
                        delegateResourceMap.add(map)
                    }
                }

                // Delegation records and map rows are persisted together, after both resource
                // kinds have been processed.
                hotResourceDelegateRecordDao.createOrUpdateRecord(*resourceDelegateRecords.toTypedArray())
                delegateRecordMap.saveRecords(delegateResourceMap)
            }
            result
        } catch (e: Exception) {
            // Any failure, including a missing deviceId or a database error after the RPC
            // succeeded, is logged and turned into a null result.
            lwarn(TAG, e.stackTraceToString())
            null
        }
    }

    /**
     * Returns true only when the RPC reports success. Exceptions and unsuccessful results both
     * yield false. Any resourceType other than 0 is logged as energy.
     */
    override fun requestResourcePoolUnDelegate(record: ResourceDelegateRecord): Boolean {
        try {
            val result = runBlocking {
                ApiService.rpc.resourcePoolUnDelegate(
                    Params(
                        ParamsTrxResPoolUndelegate(
                            record.recordId,
                            walletApplication.deviceId!!
                        )
                    )
                )
            }
            if (result.success) {
                if (record.resourceType == 0) {
                    linfo(TAG, "${record.toAddress} 成功申请资源池回收带宽，数量 ${record.amount} TRX")
                } else {
                    linfo(TAG, "${record.toAddress} 成功申请资源池回收能量，数量 ${record.amount} TRX")
                }
                return true
            }
        } catch (e: Exception) {
            lwarn(TAG, e.stackTraceToString())
        }
        return false
    }

    /**
     * Builds a record carrying only the id. The mapping is deleted whether or not the reclaim
     * request succeeded, because the Boolean result is ignored.
     */
    override fun requestResourcePoolUnDelegate(recordId: String) {
        val record = ResourceDelegateRecord().apply {
            this.recordId = recordId
        }
        requestResourcePoolUnDelegate(record)
        delegateRecordMap.deleteRecordId(recordId)
    }

    override fun calculateTrxBandwidthNeeded(
        txLength: BigDecimal,
        trxAddressRes: ResultTrxAddressRes
    ): BigDecimal {
        // Divides the transaction length by stakeNetPrice and rounds up to a whole number. For
        // example, a length of 345 with a price of 100 gives 3.45, which becomes 4.
        return txLength.divide(trxAddressRes.stakeNetPrice, 0, RoundingMode.UP)
    }

    override fun calculateTrc20EnergyNeeded(
        contractAddress: String,
        trc20EnergyFee: BigDecimal,
        trxAddressRes: ResultTrxAddressRes
    ): BigDecimal {
        // Same rounding as bandwidth. For example, a fee of 13.5 with a price of 2 gives 6.75,
        // which becomes 7. contractAddress does not affect the result.
        return trc20EnergyFee.divide(trxAddressRes.stakeEnergyPrice!!, 0, RoundingMode.UP)
    }

    /**
     * Looks up a single delegation record by its id and propagates SQLException from the DAO.
     */
    @Throws(SQLException::class)
    fun getDelegateItem(recordId: String): ResourceDelegateRecord? {
        return hotResourceDelegateRecordDao.getRecordById(recordId)
    }

    /**
     * Returns the summed bandwidth and energy for all given transactions, or null when prices,
     * activation or a contract fee cannot be obtained. On each failure, the whole batch gets the
     * matching error code logged.
     */
    override suspend fun calculateTrxRequiredResources(
        address: String,
        currency: String,
        flag: String,
        transactionList: List<Transaction>
    ): Pair<BigDecimal, BigDecimal>? {
        val addressRes = runBlocking {
            ApiService.rpc.getTrxAddressResource(Params(ParamsGetTrxAddressRes(address)))
        }
        // A missing stakeNetPrice is treated as a failed lookup, because every bandwidth
        // calculation divides by it.
        if (!addressRes.success || addressRes.data.stakeNetPrice == null) {
            walletApplication.recordService.updateErrorLog(
                "28",
                *transactionList.toTypedArray()
            )
            linfo(TAG, "${address}-${currency}-获取资源单价失败")
            return null
        }
        if (!addressRes.data.isActivated) {
            walletApplication.recordService.updateErrorLog(
                "38",
                *transactionList.toTypedArray()
            )
            linfo(TAG, "${address}- 地址未激活")
            return null
        }
        var bandwidth = BigDecimal.ZERO
        var energy = BigDecimal.ZERO
        // For the main currency, energy stays zero.
        if (GoCoinHelper.isMainCurrency(currency)) {
            // Native TRX transfers only consume bandwidth
            transactionList.forEach {
                // Lengths are computed through the application's shared service instance, and each
                // transaction's length is rounded up separately before summing.
                val bandwidthLength = walletApplication.resourceDelegateService.getTxLength(
                    it.sourceAddress!!,
                    it.targetAddress,
                    it.amountDecimal,
                    it.currency!!,
                    it.feeDecimal,
                    it.memo,
                    1
                )
                val bandwidthForSend = walletApplication.resourceDelegateService.calculateTrxBandwidthNeeded(
                    BigDecimal.valueOf(bandwidthLength),
                    addressRes.data
                )
                bandwidth = bandwidth.add(bandwidthForSend)
            }
        } else {
            // Token transfers consume both bandwidth and energy
            transactionList.forEach {
                val gasPrice = FeeService.getTrc20EnergyFee(it.flag!!)
                // One missing contract fee aborts the whole batch, discarding the sums from
                // earlier transactions.
                if (gasPrice == null) {
                    walletApplication.recordService.updateErrorLog(
                        "32",
                        *transactionList.toTypedArray()
                    )
                    linfo(TAG, "${address}-${it.flag!!}-获取合约能量消耗失败")
                    return null
                }
                val contractDecimal = CurrencyUtils.getCurrencyDecimal(
                    currency,
                    walletApplication.deviceId!!, it.flag
                )
                val bandwidthLength = walletApplication.resourceDelegateService.getTrc20Length(
                    it.sourceAddress!!,
                    it.targetAddress,
                    it.flag!!,
                    it.amountDecimal,
                    it.feeDecimal,
                    it.memo,
                    contractDecimal
                )
                val bandwidthForSend = calculateTrxBandwidthNeeded(
                    BigDecimal.valueOf(bandwidthLength),
                    addressRes.data
                )
                val energyForSend = calculateTrc20EnergyNeeded(
                    it.flag!!,
                    gasPrice,
                    addressRes.data
                )
                bandwidth = bandwidth.add(bandwidthForSend)
                energy = energy.add(energyForSend)
            }
        }
        // The pair is ordered as (bandwidth, energy), matching the amountForNet and
        // amountForEnergy parameters of requestResourcePoolDelegate.
        return Pair(bandwidth, energy)
    }

    companion object {
        private const val TAG = "ResourceDelegateService"
    }

}
