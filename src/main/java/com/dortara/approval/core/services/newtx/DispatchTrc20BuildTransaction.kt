/*
 * Builds TRC20 dispatch transactions by sending each batch through a chain of handlers chosen by
 * the device's TRX fee mode, read from FeeService. Mode 2 selects a chain that adds four steps:
 * delegate-status filtering, syncing of uncompleted statuses, a resource-pool step and
 * out-transaction consumption. Any other mode, or a missing one, selects the shorter chain. Each
 * handler gets the currency and the collection and passes on only what it keeps. The resource-pool
 * step reads the mode again and forwards only transactions already delegated for both resource
 * indexes. Otherwise it may request pool delegation per source address, records error-log codes on
 * the records and ends the batch.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.services.RecordService
import com.dortara.approval.core.services.ResourceDelegateService
import com.dortara.common.db.Transaction
import com.dortara.common.lwarn
import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsFeeMode
import com.dortara.common.net.ResultCode
import com.dortara.common.net.ResultFeeMode
import com.dortara.common.services.FeeService
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.Trc20BuildTransaction
import com.dortara.common.services.newtx.TrxResetBalanceCacheHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder
import com.dortara.common.toJson
import com.dortara.common.utils.BuildStatus
import java.math.BigDecimal
import kotlin.coroutines.cancellation.CancellationException

/**
 * 分发交易构建交易 - TRC20版本
 *
 * 职责：
 * - 处理TRC20代币的资源代理逻辑
 * - 检查和管理TRC20交易的资源代理状态
 * - 处理TRC20交易的资源消费
 * - 继承并扩展基础Trc20BuildTransaction的功能
 *
 * 执行流程：
 * 1. 广播交易处理 -> 2. TRX余额缓存重置 -> 3. 资源代理过滤
 * 4. 未完成交易状态同步 -> 5. 交易数据验证 -> 6. 手续费处理
 * 7. 按地址分组 -> 8. 余额过滤 -> 9. 资源池处理 -> 10. 余额缓存重置
 * 11. TRC20金额检查 -> 12. 广播失败检查 -> 13. 额外数据处理
 * 14. 货币签名 -> 15. 交易保存 -> 16. 出账交易消费 -> 17. 同步广播
 *
 * 特点：
 * - 继承基础TRC20处理功能
 * - 增加TRC20特定的资源代理逻辑
 */
class DispatchTrc20BuildTransaction(override val walletApplication: WalletApplication): Trc20BuildTransaction(walletApplication) {

    /**
     * TRC20资源池模式处理器链 - 延迟初始化
     * 当TRX费用模式为资源池模式(2)时使用此处理器链
     */
    private val resourcePoolModeHandler: TransactionHandler by lazy {
        // Built on the first call of getTransactionHandler that sees mode 2, then reused for later
        // batches. Handlers run in the listed order, each receiving only what the previous one
        // forwarded, so the pool step sees the batch after grouping and balance filtering. The
        // second balance-cache reset runs after the pool step.
        WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))              // 1. 广播交易处理
            .next(TrxResetBalanceCacheHandler(walletApplication))         // 2. TRX余额缓存重置
            .next(DispatchTrxBuildTransaction.ResourceDelegatedFilterHandler(walletApplication))      // 3. 资源代理过滤
            .next(SyncUncompletedTxStatusHandler(walletApplication))      // 4. 未完成交易状态同步
            .next(ValidateTxDataHandler(walletApplication))               // 5. 交易数据验证
            .next(FeeHandler(walletApplication))                          // 6. 手续费处理
            .next(GroupByAddressHandler(walletApplication))               // 7. 按地址分组
            .next(DispatchTrxBuildTransaction.BalanceFilterHandler(walletApplication))                // 8. 余额过滤
            .next(Trc20ResourcePoolHandler(walletApplication))                // 9. TRC20资源池处理
            .next(TrxResetBalanceCacheHandler(walletApplication))         // 10. TRX余额缓存重置
            .next(Trc20AmountCheckHandler(walletApplication, this.feeCalculator))  // 11. TRC20金额检查
            .next(CheckBroadcastFailedHandler(walletApplication))         // 12. 广播失败检查
            .next(getExtraDataHandler())                                 // 13. 额外数据处理
            .next(getCurrencySignHandler())                              // 14. 货币签名
            .next(SaveTransactionHandler(walletApplication))              // 15. 交易保存
            .next(DispatchTrxBuildTransaction.OutTxConsumeHandler(walletApplication))                 // 16. 出账交易消费
            .next(SyncBroadCastTxHandler(walletApplication))              // 17. 同步广播
            .build()
    }

    /**
     * 地址手续费或资源模式处理器链 - 延迟初始化
     * 当TRX费用模式不是资源池模式时使用此处理器链
     */
    private val addressFeeOrResModeHandler: TransactionHandler by lazy {
        // Has 13 handlers against the pool chain's 17: it has no delegate-status filter, status
        // sync, resource-pool step or out-transaction consumption, so no pool delegation is ever
        // requested on this path.
        WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))              // 1. 广播交易处理
            .next(TrxResetBalanceCacheHandler(walletApplication))         // 2. TRX余额缓存重置
            .next(ValidateTxDataHandler(walletApplication))               // 3. 交易数据验证
            .next(FeeHandler(walletApplication))                          // 4. 手续费处理
            .next(GroupByAddressHandler(walletApplication))               // 5. 按地址分组
            .next(DispatchTrxBuildTransaction.BalanceFilterHandler(walletApplication))                // 6. 余额过滤
            .next(TrxResetBalanceCacheHandler(walletApplication))         // 7. TRX余额缓存重置
            .next(Trc20AmountCheckHandler(walletApplication, this.feeCalculator))  // 8. TRC20金额检查
            .next(CheckBroadcastFailedHandler(walletApplication))         // 9. 广播失败检查
            .next(getExtraDataHandler())                                 // 10. 额外数据处理
            .next(getCurrencySignHandler())                              // 11. 货币签名
            .next(SaveTransactionHandler(walletApplication))              // 12. 交易保存
            .next(SyncBroadCastTxHandler(walletApplication))              // 13. 同步广播
            .build()
    }

    /**
     * 根据TRX费用模式选择交易处理器
     *
     * @return TransactionHandler 选中的交易处理器
     */
    override suspend fun getTransactionHandler(): TransactionHandler {
        // 获取设备ID和TRX费用模式配置
        val deviceId = walletApplication.deviceId!!  // 获取当前设备ID
        // The mode is read on every call here, so the chain picked can change from one batch to
        // the next while each chain object, once built, is kept.
        val trxFeeMode = FeeService.getTrxFeeMode(deviceId)  // 获取TRX费用模式配置
        linfo(TAG, "TRX_RES_POOL----trxFeeMode:$trxFeeMode")

        // A null mode is only logged; execution goes on and the non-pool chain is returned below.
        if(trxFeeMode == null){
            linfo(TAG, "获取矿工费模式失败,无法执行下一步")
        }

        // 根据TRX费用模式切换处理器
        return if(trxFeeMode != null && trxFeeMode == 2) {
            // Only an exact 2 reaches here; for example, mode 0, mode 1 or null all fall to the
            // else branch.
            resourcePoolModeHandler        // TRX资源池模式：使用资源池处理器链
        } else {
            addressFeeOrResModeHandler     // 其他模式：使用地址手续费或资源模式处理器链
        }
    }

    /**
     * 初始化TRC20资源池模式处理器链
     *
     * @return TransactionHandler 构建好的TRC20资源池处理器链
     */
    override fun init(): TransactionHandler {
        // 构建TRC20资源池模式处理器链
        return WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))              // 广播交易处理
            .next(ValidateTxDataHandler(walletApplication))               // 交易数据验证
            .next(FeeHandler(walletApplication))                          // 手续费处理
            .next(GroupByAddressHandler(walletApplication))               // 按地址分组
            .next(DispatchTrxBuildTransaction.BalanceFilterHandler(walletApplication))                // 余额过滤
            .next(Trc20ResourcePoolHandler(walletApplication))                // TRC20资源池处理
            .next(TrxResetBalanceCacheHandler(walletApplication))         // TRX余额缓存重置
            .next(Trc20AmountCheckHandler(walletApplication, this.feeCalculator))  // TRC20金额检查
            .next(CheckBroadcastFailedHandler(walletApplication))         // 广播失败检查
            .next(getExtraDataHandler())                                 // 额外数据处理
            .next(getCurrencySignHandler())                              // 货币签名
            .next(SaveTransactionHandler(walletApplication))              // 交易保存
            .next(DispatchTrxBuildTransaction.OutTxConsumeHandler(walletApplication))                 // 出账交易消费
            .next(SyncBroadCastTxHandler(walletApplication))              // 同步广播
            .build()
    }

    /**
     * TRC20资源池处理器内部类
     * 继承自基类 TransactionHandler，专门处理TRC20的资源代理交易
     * 负责检查 TRC20 交易、处理资源代理状态和资源代理委托
     *
     * @param walletApplication 钱包应用上下文对象
     */
    private class Trc20ResourcePoolHandler(walletApplication: WalletApplication): TransactionHandler(walletApplication){
        /**
         * 处理TRC20交易的核心方法
         *
         * @param currency 货币类型
         * @param transactions 待处理的交易集合
         */
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            // 检查并处理 TRC20 交易的资源代理状态
            var filteredTx = checkTrxDelegateStatus(transactions as MutableList<TransactionBuildRecord>)
            // 如果没有需要处理的交易，直接返回
            if(filteredTx.isEmpty()) return
            // 获取下一个处理器，交易流转
            nextHandler?.handleTx(currency,filteredTx) ?: return
        }
        /**
         * 检查TRX资源代理委托状态
         *
         * 用于检查 TRC20 交易的资源代理状态。会根据 FeeMode 决定是否对 TRC20 交易进行资源代理。
         *
         * 核心流程
         * 1. 获取 FeeMode
         *
         * - 0: 直接返回全部交易
         * - 2: 资源池模式，继续检查
         * - 其他或获取失败: 记录错误日志(36)并返回空列表
         *
         * 2. 过滤已委托的交易
         *
         * - 从 transactions 中过滤出两种资源(0 和 1)代理状态均为 true 的交易
         * - 如果过滤后的交易列表不为空，直接返回
         *
         * 3. 检查无资源交易
         *
         * - 找出两种资源代理状态均为 null 的交易
         * - 如果其余交易为空，或其 flag 与这些交易不同，则发起资源代理委托
         *
         * 4. 处理资源代理委托
         *
         * - 将无资源交易提交给 delegateTrxResource 进行资源代理，之后返回空列表
         *
         * @param transactions 待检查的交易集合
         * @return List<Transaction> 返回过滤后的交易集合（已委托的交易），否则为空列表
         *
         */
        private suspend fun checkTrxDelegateStatus(transactions: List<TransactionBuildRecord>): List<TransactionBuildRecord>{
            // 检查用户设备中TRX费用模式
            val deviceId = walletApplication.deviceId!!  // 获取当前设备ID
            // This check makes its own read of the mode instead of receiving the value that picked
            // the chain.
            val trxFeeMode = FeeService.getTrxFeeMode(deviceId)  // 获取TRX费用模式配置
            linfo(TAG, "trxFeeMode:$trxFeeMode")

            // 根据不同费用模式，SKIP 对应的流程
            if(trxFeeMode != null && trxFeeMode ==0) {          // 如果费用模式为0，直接返回全部交易
                // Mode 0 forwards the whole batch unchanged with no delegation check.
                return transactions
            }else if(trxFeeMode == null || trxFeeMode != 2){     // 如果费用模式为null或不为2，更新交易错误日志(36)
                // Any value other than 0 and 2, null included, ends the batch with error 36
                // recorded on every transaction.
                linfo(TAG, "获取资源使用模式失败")
                val recordService = walletApplication.recordService
                recordService.updateErrorLog("36", *transactions.toTypedArray())
                return emptyList()
            }

            // 配置了 trxFeeMode == 2 时，开始处理这些交易

            // 过滤出两种资源(0 和 1)代理状态均为 true 的交易
            val filteredTx: List<TransactionBuildRecord> = transactions.filter {
                // Status is checked for resource index 0 and index 1, and both must be exactly
                // true; a false or null for either index excludes the transaction.
                walletApplication.resourceDelegateService!!.checkResPoolDelegateStatus( it,0) == true &&
                        walletApplication.resourceDelegateService!!.checkResPoolDelegateStatus(it,1) == true }
            linfo(TAG, "trxFeeMode--filteredTx:${filteredTx.toJson()}")

            // 如果已委托的交易不为空，直接返回
            if(!filteredTx.isNullOrEmpty()){
                // Only the fully delegated transactions go on; the others in the batch are neither
                // forwarded nor given an error log in this call.
                return filteredTx

            }else{
                try {
                    // 找出两种资源代理状态均为 null 的交易
                    val noDelegTx = transactions.filter { 
                        // Here both statuses must be null; a transaction with one true and one
                        // null or false is neither forwarded nor delegated and ends with the
                        // batch.
                        walletApplication.resourceDelegateService!!.checkResPoolDelegateStatus(it, 0) == null && 
                        walletApplication.resourceDelegateService!!.checkResPoolDelegateStatus(it, 1) == null
                    }
                    
                    // 存在无代理状态的交易时，尝试发起资源代理
                    if(!noDelegTx.isNullOrEmpty()) {

                        // 其余交易（不在 noDelegTx 中的交易）
                        val unsentTx = transactions.filterNot {
                            // Transactions are matched by recordId, not by object identity, to
                            // split off the rest of the batch.
                            noDelegTx.any { tx ->
                                tx.recordId == it.recordId
                            }
                        }

                        // 其余交易为空，或其首条交易的 flag 与无代理交易不同
                        val trc20TrxGatewayAlert = unsentTx.isNullOrEmpty() || unsentTx[0].flag != noDelegTx[0].flag

                        // 满足条件时发起资源代理委托，结果不作为返回值
                        if(trc20TrxGatewayAlert) {
                            // Example: the batch holds A and B with no status and C with a partial
                            // status. unsentTx is [C], so delegation is requested for A and B only
                            // when C's flag differs from A's. Either way, the result is dropped
                            // and the method returns an empty list.
                            delegateTrxResource(noDelegTx.toMutableList())
                        }
                    }

                }catch (e: Exception){
                    // Cancellation is rethrown so coroutine cancellation propagates instead of
                    // being recorded as error 35.
                    if (e is CancellationException) throw e
                    // Any failure while delegating is logged and recorded with error 35, and the batch still ends empty.
                    lwarn(TAG, e.stackTraceToString())
                    walletApplication.recordService.updateErrorLog("35", *transactions.toTypedArray())
                }
            }

            // Every path past the delegated check ends here, so doWork stops and nothing reaches
            // later handlers in this run.
            return emptyList()
        }

        /**
         * 按源地址为交易请求资源池代理，并根据请求结果更新错误日志
         */
        private suspend fun delegateTrxResource(transactions: MutableList<TransactionBuildRecord>): MutableList<TransactionBuildRecord>{
            // 获取当前费用模式，为0时直接返回
            val feeModeResponse = ApiService.rpc.getFeeMode(Params(ParamsFeeMode(walletApplication.deviceId!!)))
            // Here the mode comes from the RPC getFeeMode rather than FeeService. Only a
            // successful response with mode 0 returns early; a failed response or any other mode
            // continues.
            if(feeModeResponse.success && (feeModeResponse.data as ResultFeeMode).feeMode == 0) {
                return transactions
            }
            
            // 过滤出 type 为 0 的交易，并从原列表中移除
            val filteredTxn = transactions.filter { it.type == 0 }
            // removeAll changes the list passed in, which at the call site is a fresh copy from
            // toMutableList.
            transactions.removeAll(filteredTxn)
            // 如果移除后仍有其他交易，直接返回
            if(transactions.isNotEmpty()) {
                // Delegation proceeds only when every transaction has type 0. For example, [type
                // 0, type 1] leaves [type 1] after removal, so it is returned and nothing is
                // requested.
                return transactions
            }
            
            // 按源地址分组过滤后的交易
            val addrTxnGroups = filteredTxn!!.groupBy { it.sourceAddress }
            
            // 遍历每个地址组，检查并处理资源代理
            for (addrTxnGrp in addrTxnGroups) {
                // 检查该地址是否已经有代理交易待发送
                if(checkAddrHasDelegatedTx(addrTxnGrp.value)){
                    // An address that already has waiting-to-build transactions under delegated
                    // recordIds gets no new request.
                    linfo(TAG, "${addrTxnGrp.key} ${BuildStatus.ERROR_LOG_MSG_MAP["37"]}")
                    // This uses the handler's own updateErrorLog, while the other branches call
                    // recordService.updateErrorLog directly.
                    updateErrorLog("37", *addrTxnGrp.value.toTypedArray())
                    continue
                }
                
                // 计算该地址交易所需的资源
                val requiredRes = walletApplication.resourceDelegateService!!.calculateTrxRequiredResources(
                    addrTxnGrp.key!!, "TRC20", "", addrTxnGrp.value) as Pair<BigDecimal, BigDecimal>?
                
                // 资源计算失败，跳过该地址
                if (requiredRes == null) {
                    // A null result skips the address without recording any error log, so its
                    // transactions keep whatever log they had.
                    continue;
                }
                
                // 向API服务请求资源代理
                val requestDelegateResult = walletApplication.resourceDelegateService!!.requestResourcePoolDelegate(
                    addrTxnGrp.key!!, "TRC20", "", requiredRes.first.toPlainString(), requiredRes.second.toPlainString(), addrTxnGrp.value)
                
                // 记录委托请求结果，用于调试
                linfo(TAG, "trxFeeMode: requestDelegateResult:${requestDelegateResult?.data?.toJson()}")
                
                // 处理委托结果
                if (requestDelegateResult != null && requestDelegateResult.success) {
                    // 委托成功：更新错误日志(43)
                    updateErrorLog("43", *addrTxnGrp.value.toTypedArray())
                }else if (requestDelegateResult != null && requestDelegateResult.code == ResultCode.CODE_RES_POOL_ALREADY_DELEGATED) {
                    // 委托失败（错误码3087）：更新错误日志(37)并取消返回的委托
                    walletApplication.recordService.updateErrorLog("37", *addrTxnGrp.value.toTypedArray())
                    // For the already-delegated code, the response data is read as a list of
                    // records, and one undelegate request is sent per distinct recordId. For
                    // example, recordIds r1, r1, r2 give two undelegate calls.
                    requestDelegateResult.data.let {
                        // 按 RecordId 去重
                        it.distinctBy { it.recordId }.forEach {
                            // 取消委托
                            walletApplication.resourceDelegateService!!.requestResourcePoolUnDelegate(it.recordId!!)
                        }
                    }
                }else{
                    // 委托失败：更新错误日志(35)
                    walletApplication.recordService.updateErrorLog("35", *addrTxnGrp.value.toTypedArray())
                }
            }
            // An empty list comes back whatever each address's outcome, so the results are visible
            // only through the error logs written above.
            return ArrayList<TransactionBuildRecord>()
        }

        /*
        检查已代理的 recordId 对应的待构建交易中，是否存在与当前交易源地址相同的交易
         */
        private fun checkAddrHasDelegatedTx(transactionList: List<Transaction>):Boolean{
            // 获取已代理的 recordId
            val delegateRecordId = (walletApplication.resourceDelegateService as ResourceDelegateService).getDelegatedRecordId()
            // These ids are only written to the log below.
            val currentRecordIds = transactionList.map { it.recordId }
            // 查询这些 recordId 对应的待构建交易
            val txDelegteed = (walletApplication.recordService as RecordService).getWaitingBuildTransactionByRecordIds(
                delegateRecordId.distinct())
            // Duplicate delegated ids were removed before the query, so each delegated record is
            // looked up once.
            val txDelegteedAddrList = txDelegteed.map { it.sourceAddress }
            // The group came from groupBy on sourceAddress, which yields no empty groups, and
            // every element shares this address, so the first element stands for the group.
            val srcAddr = transactionList[0].sourceAddress
            linfo("checkAddrHasDelegatedTx", "delegateRecordId:${delegateRecordId.toJson()} \n currentRecordIds:${currentRecordIds.toJson()}" )
            // True when any waiting-build transaction tied to a delegated recordId has the same
            // source address, including the group's own records if their ids are among the
            // delegated ones.
            return txDelegteedAddrList.contains(srcAddr)
        }
    }
}
