package com.dortara.approval.core.services

import cn.hutool.cache.impl.LRUCache
import com.dortara.approval.core.net.ParamsGetWithdrawOrderStatus
import com.dortara.approval.core.net.RepoUtil
import com.dortara.common.net.Params

/**
 * Keeps withdraw-order statuses in a shared LRU cache and asks the business API only for ids
 * missing from it.
 */
object TransactionStatusCache {
    /**
     * The cache holds at most 100 entries, each expiring 1,200,000 ms (20 minutes) after
     * insertion.
     */
    private val orderStatusCache: LRUCache<String, Int> = LRUCache(100, 1200000)

    suspend fun orderStatus(ids: Collection<String>): HashMap<String, Int> {
        val result: HashMap<String, Int> = hashMapOf()
        // 读取缓存
        ids.forEach { id ->
            orderStatusCache.get(id, false)?.let {
                result[id] = it
            }
        }

        val unknownId = ids.filterNot { result.containsKey(it) }
        if (unknownId.isEmpty()){
            return result
        }
        val res = RepoUtil.businessApi.getTransactionStatus(Params(ParamsGetWithdrawOrderStatus(unknownId)))
        if (res.success){
            res.data.forEach {
                orderStatusCache.put(it.id, it.withdrawStatus)
            }

            // Ids missing from the response stay absent from the result. On a failed request, only
            // cached hits are returned.
            unknownId.forEach { id ->
                orderStatusCache.get(id, false)?.let {
                    result[id] = it
                }
            }
        }
        return result
    }

    suspend fun remove(recordId: String) {
        // The next lookup for this id goes to the API.
        orderStatusCache.remove(recordId)
    }
}
