/*
 * Holds shared coroutine scopes and a scheduler, each on its own ScheduledThreadPoolExecutor with
 * core size zero, used for temporary tasks, shard address pool work and transaction status checks.
 */
package com.dortara.common.controllers

import java.util.concurrent.ScheduledThreadPoolExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

object CoroutineController {
    val tempTaskCoroutineScope =
        CoroutineScope(ScheduledThreadPoolExecutor(0).asCoroutineDispatcher())

    // 分片钱包地址池
    val shardWalletAddressPoolScope =
        CoroutineScope(ScheduledThreadPoolExecutor(0).asCoroutineDispatcher())

    val checkTxStatusScheduler: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(0)

}
