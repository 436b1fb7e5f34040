/*
 * Defines the base for a wallet service that manages TRON bandwidth and energy delegated from a
 * resource pool. Subclasses supply the pool calls: checking delegation status, requesting
 * delegation, and reclaiming it by record id or by record. They also compute bandwidth and energy
 * needs from an address's resource data. The two concrete helpers estimate a transaction's length
 * by building TRX or TRC20 parameters on a fixed placeholder block and passing them to
 * GoCoinHelper. The helpers share no state.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.ResourceDelegateRecord
import com.dortara.common.db.Transaction
import com.dortara.common.lprint
import com.dortara.common.net.BaseResult
import com.dortara.common.net.ResultTrxAddressRes
import com.dortara.common.net.ResultTrxResPoolDelegate
import com.dortara.common.toJson
import com.dortara.common.utils.bip44.GoCoinHelper
import java.math.BigDecimal
import wallet.proxy.libobj.Block
import wallet.proxy.libobj.Trc20TxParams
import wallet.proxy.libobj.TrxTxParams

/**
 * 资源代理服务
 *
 * 提供核心功能：
 * 1. 处理带宽和能量资源的申请与释放
 * 2. 检查资源池代理状态
 * 3. 提供资源消耗的估算功能
 */
abstract class AbsResourceDelegateService(
    private val walletApplication: AbsWalletApplication
) {
    // region 资源代理管理相关方法
    /**
     * 检查资源池代理状态
     * @param tx 交易
     * @param type 类型
     * @return 是否检查通过
     */
    abstract suspend fun checkResPoolDelegateStatus(
        tx: Transaction,
        type: Int
    ): Boolean?

    /**
     * 计算TRX转账所需资源
     * @param address 地址
     * @param currency 币种
     * @param flag 标识
     * @param transactionList 交易列表
     * @return 资源需求，默认实现返回null
     */
    open suspend fun calculateTrxRequiredResources(
        address: String,
        currency: String,
        flag: String,
        transactionList: List<Transaction>
    ): Pair<BigDecimal, BigDecimal>? {
        // By default no requirement is computed, so callers must handle null unless a subclass
        // overrides this.
        return null
    }
    /**
     * 计算TRX交易带宽消耗
     */
    open fun getTxLength(
        sendAddress: String,
        toAddress: String,
        amount: BigDecimal,
        currency: String,
        fee: BigDecimal,
        memo: String?,
        contract: Int,
        resourceType: Int = 0
    ): Long {
        // This time becomes the block timestamp, and a second clock read below gives the
        // transaction timestamp, so the two may differ slightly.
        val timestamp = System.currentTimeMillis()
        // The block hash and number are hardcoded rather than fetched, so this estimate makes no
        // chain request.
        val block = Block(
            //假设的块信息
            "00000000023a7140174a2844939776cd83855b8e130a8a35872fd6e1f144613d",
            50996244L, timestamp
        )

        // A fixed fee of 10 goes into the parameters, whatever value is passed as fee.
        val minSaveFee = BigDecimal.valueOf(10L)
        // The argument order is recipient, amount, fee, memo, sender, contract, block, timestamp
        // and resourceType; resourceType defaults to 0.
        val txTronParams = TrxTxParams(
            toAddress, amount, minSaveFee, memo, sendAddress, contract,
            block, System.currentTimeMillis(), resourceType
        )
        lprint("交易数据:" + txTronParams.toJson())
        // The length comes from GoCoinHelper working on the assembled parameters, so the memo and
        // the amount can change the result.
        return GoCoinHelper.calculateTrxTxLength(txTronParams)
    }

    /**
     * 计算TRC20带宽消耗
     */
    open fun getTrc20Length(
        sendAddress: String, toAddress: String,
        contractAddress: String, amount: BigDecimal, fee: BigDecimal,
        memo: String?, tokenDecimal: Int
    ): Long {
        //预估块信息
        val timestamp = System.currentTimeMillis()
        // This path uses a different fixed hash from the TRX path but the same block number.
        val block = Block(
            //块唯一标识符
            "00000000030a24142ef81ded9c05cf79c226dfe571599a24d471881d6f636620",
            50996244L,
            //假设当前时间
            timestamp
        )

        // The contract value is fixed at 31 here, while the TRX path takes it as an argument;
        // tokenDecimal is widened to Long.
        val trx20Params = Trc20TxParams(
            toAddress, amount, BigDecimal.valueOf(10L), memo, sendAddress,
            31, block, contractAddress, tokenDecimal.toLong(), System.currentTimeMillis()
        )

        lprint("代币带宽计算：" + trx20Params.toJson())
        // GoCoinHelper returns a Long, while calculateTrxBandwidthNeeded takes its txLength as a
        // BigDecimal.
        return GoCoinHelper.calculateTrc20TxLength(trx20Params)
    }

    /**
     * 计算TRC20能量费用
     */
    abstract fun calculateTrc20EnergyNeeded(
        contractAddress: String,
        trc20EnergyFee: BigDecimal, trxAddressRes: ResultTrxAddressRes
    ): BigDecimal

    /**
     * 计算TRX带宽需求
     */
    abstract fun calculateTrxBandwidthNeeded(
        txLength: BigDecimal,
        trxAddressRes: ResultTrxAddressRes
    ): BigDecimal

    /**
     * 请求资源代理
     * @param address 地址
     * @param currency 币种
     * @param flag 标识
     * @param amountForNet 带宽数量
     * @param amountForEnergy 能量数量
     * @param txList 交易列表
     */
    abstract fun requestResourcePoolDelegate(
        address: String, currency: String,
        flag: String, amountForNet: String, amountForEnergy: String,
        txList: List<Transaction>? = null
    ): BaseResult<List<ResultTrxResPoolDelegate>>?

    /**
     * 请求资源代理回收
     * @param recordId 记录id
     */
    abstract fun requestResourcePoolUnDelegate(
        recordId: String
    )

    /**
     * 回收代理
     * @param record 代理记录
     * @return 是否成功
     */
    abstract fun requestResourcePoolUnDelegate(
        record: ResourceDelegateRecord
    ): Boolean
}
