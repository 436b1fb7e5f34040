/*
 * Stores and removes links between an accelerate record id and the origin record ids it covers,
 * through one ORMLite DAO built on first use. Rows are grouped by accRecordId, and lookups and
 * deletes act on the whole group. Deleting by an origin id first finds that origin's group and
 * then removes it.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.BitcoinAccelerateRecordIdMap
import com.dortara.common.colName
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class BitcoinRecordIdMapDao(connectionSource: ConnectionSource) {

    private val bitcoinAccelerateRecordIdMapDao: Dao<BitcoinAccelerateRecordIdMap, Int> by lazy {
        DaoManager.createDao(
            connectionSource,
            BitcoinAccelerateRecordIdMap::class.java
        )
    }

    fun saveRecordIds(mapData: Collection<BitcoinAccelerateRecordIdMap>) {
        bitcoinAccelerateRecordIdMapDao.create(mapData)
    }

    fun getRecordIdsByAccId(accRecordId: String): List<String> {
        val mapData = bitcoinAccelerateRecordIdMapDao.queryBuilder()
            .where().eq(BitcoinAccelerateRecordIdMap::accRecordId.colName, accRecordId).query()
        // Each matching row must have a non-null originRecordId, or this throws; no matching rows
        // give an empty list.
        return mapData.map { it.originRecordId!! }.toMutableList()
    }

    @Throws(SQLException::class)
    fun deleteRecords(accRecordId: String) {
        val deleteBuilder = bitcoinAccelerateRecordIdMapDao.deleteBuilder()
        deleteBuilder.where().eq(BitcoinAccelerateRecordIdMap::accRecordId.colName, accRecordId)
        deleteBuilder.delete()
    }

    fun deleteByOriginRecordId(recordId: String) {
        val data =
            bitcoinAccelerateRecordIdMapDao.queryBuilder()
                .selectColumns(BitcoinAccelerateRecordIdMap::accRecordId.colName).where()
                .eq(BitcoinAccelerateRecordIdMap::originRecordId.colName, recordId)
                .queryForFirst()
        // Only the first matching row's accRecordId is taken; if nothing matches, nothing is
        // deleted.
        val accId = data?.accRecordId
        if (null != accId) {
            // Removes every origin link in that group, not only the row for recordId.
            deleteRecords(accId)
        }
    }

}
