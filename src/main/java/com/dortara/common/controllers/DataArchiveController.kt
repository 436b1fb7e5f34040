/*
 * Runs cold-data archiving in an endless background loop on the I/O dispatcher, once right away
 * and then again after each pause.
 */
package com.dortara.common.controllers

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.utils.CoroutineUtils
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataArchiveController(
    internal val walletApplication: AbsWalletApplication
) {

    /**
     * Each pass archives addresses, receive records, transactions and resource delegation records;
     * the default pause is one hour, counted from the end of one pass.
     */
    fun start(timeDuration: Duration = Duration.ofSeconds(60 * 60)) {
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            while (true) {
                // A failure is only logged, so the loop continues and the next pass still runs.
                try {
                    linfo("DataArchiveController", "---开始执行数据迁移任务---")
                    // 第一个参数使用默认值
                    walletApplication.dataArchiveService.archiveColdData(
                        address = true,
                        receiveRecord = true,
                        transaction = true,
                        resourceDelegateRecord = true
                    )
                } catch (th: Throwable) {
                    linfo("DataArchiveController", th.stackTraceToString())
                }
                delay(timeDuration.toMillis())
            }
        }
    }
}
