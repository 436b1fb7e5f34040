/*
 * Builds the EOS transaction chain. It broadcasts and syncs unfinished transactions first, then
 * validates, handles EOS fees, groups by address, calculates the EOS available balance and runs
 * the common AmountCheckHandler. It ends by adding extra data, signing, saving and syncing the
 * broadcast.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.newtx.AmountCheckHandler
import com.dortara.common.services.newtx.BroadcastTxHandler
import com.dortara.common.services.newtx.CheckBroadcastFailedHandler
import com.dortara.common.services.newtx.EosBuildTransaction
import com.dortara.common.services.newtx.GroupByAddressHandler
import com.dortara.common.services.newtx.SaveTransactionHandler
import com.dortara.common.services.newtx.SyncBroadCastTxHandler
import com.dortara.common.services.newtx.TransactionHandler
import com.dortara.common.services.newtx.ValidateTxDataHandler
import com.dortara.common.services.newtx.WorkerChainBuilder

class DispatchEosBuildTransaction(override val walletApplication: WalletApplication) :
    EosBuildTransaction(walletApplication)
{

    override fun init(): TransactionHandler {

        // Fee handling runs before grouping by address, as in the Algo chain and unlike the DOT
        // chain. There is no fee upper-limit check and no duplicate-parameter filtering.
        val builder = WorkerChainBuilder()
            .next(BroadcastTxHandler(walletApplication))
            .next(SyncUncompletedTxStatusHandler(walletApplication))
            .next(ValidateTxDataHandler(walletApplication))
            .next(EosFeeHandler(walletApplication))
            .next(GroupByAddressHandler(walletApplication))
            .next(
                EosCalculateAvailableBalanceHandler(
                    walletApplication
                )
            ) // 可用余额计算
            .next(AmountCheckHandler(walletApplication, feeCalculator)) // 可用余额校验
            .next(CheckBroadcastFailedHandler(walletApplication)) // 上次广播失败的
            .next(getExtraDataHandler())
            .next(getCurrencySignHandler())
            .next(SaveTransactionHandler(walletApplication)) // 保存交易
            .next(SyncBroadCastTxHandler(walletApplication))
            .build()

        // The chain is already built above, so init returns the result of build directly.
        return builder
    }


}
