/*
 * Polls hourly for up to 50 timed-out transaction records and asks the RPC service for each one's
 * status on mainnet or testnet. A status of 1 or 2 becomes a TxStatusMessage with 1 kept and 2
 * mapped to 0, which is passed to recordService. Other values and any thrown error leave the
 * record unchanged.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsTxStatus
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.TxStatusMessage
import com.dortara.common.services.BaseService
import com.dortara.common.toJson
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.runBlocking

/**
 * 批准中心订单状态检查
 * 定时查询超时交易的状态并更新记录。
 */
class OrderStatusCheckService(walletApplication: WalletApplication) : BaseService(walletApplication) {
    private val transactionDao by lazy { TransactionDao(walletApplication.hotDataConnectionSource) }
    fun start() {
        // Each start call creates a new Timer whose first run is immediate, then repeats every
        // 3,600,000 ms.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                //获取检查任务列表
                val records = transactionDao.getTimeoutTransactions(limit = 50)
                records.forEach {
                    // runBlocking runs each check to completion on the timer thread, so records
                    // are checked one after another.
                    runBlocking {
                        checkTxStatus(it)
                    }

                }

            }
        }, 1000 * 0L, 1000 * 60 * 60L) //一个小时
    }

    //检测当前交易的状态
    private suspend fun checkTxStatus(transactionBuildRecord: TransactionBuildRecord) {
        // Only type 0 queries testnet; null or any other value counts as mainnet, so type 2 sends
        // flag 1.
        val isMainnet = (transactionBuildRecord.type == null || transactionBuildRecord.type != 0)
        try {
            val res = ApiService.rpc.getTxStatus(Params(dataObj = ParamsTxStatus(transactionBuildRecord.hash!!, if (isMainnet) 1 else 0)))
            if (res.success) {
                val intValue = (res.data as Number).toInt()
                if (intValue == 1 || intValue == 2) {
                    val websocketData = TxStatusMessage(transactionBuildRecord.hash!!, if (intValue == 1) 1 else 0, 0, 0.0, System.currentTimeMillis())
                    walletApplication.recordService.updateRecordStatus(RequestObj("", System.currentTimeMillis().toString(), websocketData.toJson()))
                }
            }
        } catch (e: Throwable) {
        }
    }

}
