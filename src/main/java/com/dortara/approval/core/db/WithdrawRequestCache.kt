/*
 * Buffers withdrawal requests from the websocket and stores them through WithdrawRecordService in
 * batches about every five seconds. newWithdrawRecord parses the JSON list, queues its first
 * record in the fill map and refuses the request once the map holds 50 entries. A loop on a
 * single-thread dispatcher swaps the fill and drain maps under the object's lock. It then stores
 * each drained entry and sends the service's response back over the websocket. Producers write
 * only to the fill map, so they never touch the map being drained.
 */
package com.dortara.approval.core.db

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.controller.WithdrawRecord
import com.dortara.approval.core.services.WithdrawRecordService
import com.dortara.common.gson
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.utils.CoroutineUtils
import com.google.gson.reflect.TypeToken
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object WithdrawRequestCache {
    const val TAG = "WithdrawRequestCache"
    /**
     * While the cache holds 50 entries, new requests are refused with 0001.
     */
    private const val MAX_CACHE_SIZE = 50

    //每5s将consumerMap中数据处理
    private val paramsMaps =
        mutableMapOf<WithdrawRecord, RequestObj<String>>() to mutableMapOf<WithdrawRecord, RequestObj<String>>()
    /**
     * New requests are added here. The reference is reassigned only inside switchCaches.
     */
    private var cacheReference = paramsMaps.first
    /**
     * The map drained by clearConsumerMap; it is empty again once each drain finishes.
     */
    private var consumerReference = paramsMaps.second

    private val withdrawRecordService: WithdrawRecordService by lazy {
        WithdrawRecordService(WalletApplication.INSTANCE)
    }
    private val coroutineDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadScheduledExecutor().asCoroutineDispatcher()

    /**
     * Runs on first access to the object. Each pass joins its drain before delaying, so drains
     * never overlap, and the spacing is five seconds plus the drain time.
     */
    init {
        CoroutineScope(coroutineDispatcher).launch {
            while (isActive) {
                CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
                    try {
                        clearConsumerMap()
                    } catch (e: Exception) {
                        linfo(TAG, e.stackTraceToString())
                        // Catching Exception also catches CancellationException; ensureActive
                        // throws again when this job has been cancelled.
                        ensureActive()
                    }
                }.join()
                delay(5 * 1000L)
            }
        }
    }

    /**
     * 获取下发记录（新）
     * @param params 新下发记录参数RequestObj
     * @return 如果服务器参数错误，返回error信息[params.toErrorResponse(code, data)]
     */
    fun newWithdrawRecord(
        params: RequestObj<String>,
    ): ResponseObj? {
        // The TypeToken keeps the List element type, which erasure would otherwise lose for gson.
        val type = object : TypeToken<List<WithdrawRecord>>() {}.type
        val data: List<WithdrawRecord> = gson.fromJson<List<WithdrawRecord>>(params.data, type)
        // An empty list gets error 1003 right away. Only the first element of a non-empty list is
        // queued.
        return if (data.isEmpty()) {
            log(TAG, "withdraw_records-服务器参数不完整")
            params.toErrorResponse("1003", "服务器参数不完整")
        } else { //加入待处理list
            // A null result means the reply is sent later by the drain. A full cache gives code
            // 0001.
            if (addData(data.first(), params)) null else params.toErrorResponse("0001")
        }
    }

    //内部消费list处理
    internal fun clearConsumerMap() {
        //切换数据
        switchCaches()
        linfo(TAG, "共有${consumerReference.size}条下发记录准备入库")
        try {
            // An exception for one entry is logged and the loop goes on with the next entry; the
            // finally then clears the map.
            consumerReference.forEach {
                try {
                    // The single record is wrapped in a one-element list, and the original req and
                    // id are reused so the reply matches the request.
                    val response = withdrawRecordService.newRecordReceived(
                        RequestObj(it.value.req, it.value.id, mutableListOf(it.key))
                    ) //入库

                    // The reply goes out only after the record has been passed to newRecordReceived,
                    // and carries its result.
                    OkhttpWebSocketClient.get()
                        .sendMessage(response) //消息返回websocket
                } catch (e: Exception) {
                    lwarn(TAG, e.stackTraceToString())
                }
            }
        } catch (e: Exception) {
            lwarn(TAG, e.stackTraceToString())
        } finally {
            consumerReference.clear()
        }
    }

    /**
     * Holds the same lock as switchCaches, so no add lands in a map while it is being swapped.
     */
    private fun addData(key: WithdrawRecord, value: RequestObj<String>): Boolean {
        synchronized(this) {
            // With 49 entries one more is accepted, which makes 50, and the next is refused. An
            // equal key replaces its value without growing the map, but at 50 even that is
            // refused.
            if (cacheReference.size < MAX_CACHE_SIZE)
                cacheReference[key] = value
            else return false
        }
        return true
    }

    private fun switchCaches() {
        synchronized(this) {
            // apply's receiver is the old drain map. Inside the block, the drain reference takes
            // the old fill map, and the old drain map becomes the new fill map.
            cacheReference = consumerReference.apply {
                consumerReference = cacheReference
            }
        }
    }
}
