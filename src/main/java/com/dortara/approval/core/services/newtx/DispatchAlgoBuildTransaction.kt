/*
 * Assembles the Algo transaction chain. init links the handlers in a fixed order: broadcast and
 * sync unfinished transactions, validate, handle fees, group by address, filter duplicate
 * parameters, calculate and check balance, recheck failed broadcasts, add extra data and sign,
 * save, and sync the broadcast. The amount check uses the feeCalculator inherited from
 * AlgoBuildTransaction.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.newtx.AlgoBuildTransaction
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CalculateAvailableBalanceHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.FeeHandler
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

class DispatchAlgoBuildTransaction(override val walletApplication: WalletApplication) :
    AlgoBuildTransaction(walletApplication) {

    override fun init(): TransactionHandler {
        // Each handler passes work on through nextHandler, so a handler only sees what the
        // handlers before it let through. Here fees are handled before grouping by address, and
        // the amount check runs only after CalculateAvailableBalanceHandler.
        val root = WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication)) // 广播交易
            .next(SyncUncompletedTxStatusHandler(walletApplication))// 处理未完成交易
            .next(ValidateTxDataHandler(walletApplication)) //  参数验证
            .next(FeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))  // 按照地址分组
            .next(FilterDistinctParamsHandler(walletApplication)) // 过滤重复参数
            .next(CalculateAvailableBalanceHandler(walletApplication)) // 可用余额计算
            .next(AlgoBuildTransaction.AlgoAmountCheckHandler(walletApplication, feeCalculator)) //可用余额校验
            .next(CheckBroadcastFailedHandler(walletApplication))  // 上次广播失败的
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication)) // 保存交易
            .next(SyncBroadCastTxHandler(walletApplication))
        // init returns whatever TransactionHandler build produces from the linked handlers.
        return root.build()


    }
}
