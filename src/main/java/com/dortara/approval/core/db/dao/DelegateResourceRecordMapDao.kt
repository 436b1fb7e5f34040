/*
 * Keeps rows that tie a withdraw transaction record to a resource delegate transaction record,
 * each with a type and a status, in one ORMLite DAO created on first use. Reads select rows by
 * withdraw id and type, by status 0 alone, or by status 0 together with a delegate id. Deletes go
 * by withdraw id.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.ResourceDelegateRecordMap
import com.dortara.common.colName
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class DelegateResourceRecordMapDao(connectionSource: ConnectionSource) {
    private val recordIdMapDao: Dao<ResourceDelegateRecordMap, Int> by lazy {
        DaoManager.createDao(
            connectionSource,
            ResourceDelegateRecordMap::class.java
        )
    }

    @Throws(SQLException::class)
    fun saveRecords(mapData: Collection<ResourceDelegateRecordMap>) {
        recordIdMapDao.create(mapData)
    }

    fun getDelegateRecordId(withdrawRecordId: String, type: Int): String? {
        val mapData = recordIdMapDao.queryBuilder()
            .where().eq(ResourceDelegateRecordMap::withdrawTxRecordId.colName, withdrawRecordId)
            .and().eq(ResourceDelegateRecordMap::type.colName, type)
            .queryForFirst()
        return mapData?.delegateTxRecordId
    }

    fun deleteRecordId(withdrawRecordId: String) {
        val deleteBuilder = recordIdMapDao.deleteBuilder()
        // Removes rows of every type for this withdraw id.
        deleteBuilder.where().eq(ResourceDelegateRecordMap::withdrawTxRecordId.colName, withdrawRecordId)
        deleteBuilder.delete()
    }

    fun getResourceDelegatedRecord(): List<String> {
        val mapData = recordIdMapDao.queryBuilder()
            .where().eq(ResourceDelegateRecordMap::status.colName, 0)
            .query()
        // A row without a withdraw id shows up as an empty string, so the list has one entry per
        // status-0 row.
        return mapData.map { it.withdrawTxRecordId ?: "" }
    }

    @Throws(SQLException::class)
    fun getResourceDelegatedRecordByDelegateId(delegateId: String): List<ResourceDelegateRecordMap> {
        return recordIdMapDao.queryBuilder()
            .where().eq(ResourceDelegateRecordMap::delegateTxRecordId.colName, delegateId).and()
            .eq(ResourceDelegateRecordMap::status.colName, 0)
            .query()
    }
}
