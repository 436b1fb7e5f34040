/*
 * Removes local Unspend rows whose hash is among a canceled transaction's decoded inputs. Ada hex
 * is decoded locally and other currencies go through the RPC decodeTransaction call. The hashes
 * are made distinct and deleted in one WHERE hash IN statement. Every exception is swallowed, so
 * callers never learn of failure.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.common.db.Unspend
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.net.UnspendVO
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.DeleteBuilder

suspend fun cancelOrderUnspends(
    canceledRecord: TransactionBuildRecord,
    unspendDao: Dao<Unspend, *>
) {
    var usedHash: List<String?>? = null;

    try {
        if (canceledRecord.currency.equals("ada", ignoreCase = true)) {
            usedHash =
                GoCoinHelper.decodeAdaTx(canceledRecord.hexStr!!)?.map { vo -> vo.hash }
                    ?.distinct()
        } else {
            val apiResult = ApiService.rpc.decodeTransaction(
                Params(
                    ParamsDecodeTransaction(
                        canceledRecord.hexStr!!,
                        canceledRecord.currency
                    )
                )
            );
            // Unchecked cast: a non-UnspendVO element fails only when vo.hash is read, still
            // inside this try.
            val list = apiResult.data as List<UnspendVO>?;
            usedHash = list?.map { vo -> vo.hash }?.distinct() ?: emptyList();
        }

    } catch (ex: Exception) {
        // ignored
        return;
    }

    try {
        // 删除本地已被该交易使用的 unspend 记录
        val hash: String? = ReflectUtils.getColumnName(Unspend::class.java, Unspend::hash)
        val deleteBuilder: DeleteBuilder<Unspend, *> = unspendDao.deleteBuilder()
        // Matches hash only: inputs (h1,0),(h1,1),(h2,0) give [h1,h2], deleting every row with h1
        // or h2 whatever its outputNo.
        deleteBuilder.where().`in`(hash, usedHash);
        deleteBuilder.delete()
    } catch (ex: java.lang.Exception) {
        // ignored
    }
}
