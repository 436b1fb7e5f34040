/*
 * Works out which unspent outputs a signed transaction spends and removes them from local storage.
 * It then sets status 1 on each unspend recorded in the transaction's extraData JSON. Decode or
 * delete failures are swallowed, so the status reset still runs afterwards.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsDecodeTransaction
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.UpdateBuilder

suspend fun clearAndMarkUnspend(transaction: Transaction, unspendDao: Dao<Unspend, *>, service: RecordService) {
    try {
        // ADA hex is decoded locally, and other currencies go through the RPC decode. Only the ADA
        // branch can yield null, which skips the service delete.
        val usedHashes = if (transaction.currency.equals("ada", ignoreCase = true)) {
            GoCoinHelper.decodeAdaTx(transaction.hexStr!!)?.mapNotNull { it.hash }?.distinct()
        } else {
            ApiService.rpc.decodeTransaction(Params(ParamsDecodeTransaction(transaction.hexStr!!, transaction.currency))).data?.mapNotNull { it.hash }?.distinct() ?: emptyList()
        }
        usedHashes?.let { service.walletApplication.unspentService.deleteUnspendByHash(it) }
        // The DAO delete runs after the service delete, on the same hash list.
        unspendDao.deleteBuilder().let {
            it.where().`in`(ReflectUtils.getColumnName(Unspend::class.java, Unspend::hash), usedHashes)
            it.delete()
        }
    } catch (e: Exception) {
    }
    // 重置 extraData 中记录的 unspend 状态
    val unspendList: MutableList<Unspend>? = Gson().fromJson(
        transaction.extraData,
        object: TypeToken<MutableList<Unspend>>() {}.type
    )
    val updateBuilder: UpdateBuilder<Unspend, *> = unspendDao.updateBuilder()
    // A null or unparsable extraData throws here, outside the try. Each entry is matched on both
    // hash and outputNo.
    unspendList!!.forEach {
        updateBuilder.where()
            .eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::hash), it.hash).and()
            .eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::outputNo), it.outputNo)
        updateBuilder.updateColumnValue(ReflectUtils.getColumnName(Unspend::class.java, Unspend::status), 1)
        updateBuilder.update()
    }
}
