/*
 * Stores and looks up InscriptionRecord rows through an ORMLite DAO, filtering by transaction
 * record id and by numeric status. The DAO is created from the given connection source on first
 * use, and every method shares it. The three fixed-status lists read status 0, 1 or 2. Batch saves
 * insert new rows or overwrite existing ones.
 */
package com.dortara.common.db

import com.dortara.common.AbsWalletApplication
import com.dortara.common.colName
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class Brc20InscriptionDao(
    val walletApplication: AbsWalletApplication,
    private val connectionSource: ConnectionSource
) {
    /**
     * Lazy, so no DAO is built until the first query or write, and later calls reuse the same one.
     */
    private val inscriptionRecordDao: Dao<InscriptionRecord, Int> by lazy {
        DaoManager.createDao(connectionSource, InscriptionRecord::class.java)
    }

    @Throws(SQLException::class)
    fun newRecord(record: InscriptionRecord): Int {
        // Returns the row count ORMLite reports as created, normally 1, not the new record's id.
        return inscriptionRecordDao.create(record)
    }

    @Throws(SQLException::class)
    fun getFirstRecord(withdrawRecordId: String, status: Int? = null): InscriptionRecord? {
        val where1 =
            inscriptionRecordDao.queryBuilder().where()
                .eq(
                    InscriptionRecord::transactionRecordId.colName,
                    withdrawRecordId
                )
        // A null status leaves only the id filter, so rows of any status match; otherwise both
        // conditions must hold.
        if (status != null) {
            where1.and()
                .eq(
                    InscriptionRecord::status.colName, status
                )
        }

        // Gives null when nothing matches; with several matches, whichever row the database
        // returns first, since no ordering is set.
        return where1.queryForFirst()
    }

    @Throws(SQLException::class)
    fun getAllRecords(withdrawRecordId: String, status: Int? = null): List<InscriptionRecord> {
        val where1 =
            inscriptionRecordDao.queryBuilder().where()
                .eq(
                    InscriptionRecord::transactionRecordId.colName,
                    withdrawRecordId
                )
        if (status != null) {
            where1.and()
                .eq(
                    InscriptionRecord::status.colName, status
                )
        }

        // Gives an empty list rather than null when nothing matches.
        return where1.query()
    }

    fun getAllNotBroadcastRecords(): List<InscriptionRecord> {
        return inscriptionRecordDao.queryBuilder().where()
            .eq(
                InscriptionRecord::status.colName, 1
            )
            .query()
    }

    fun getAllNotBuildRecords(): List<InscriptionRecord> {
        return inscriptionRecordDao.queryBuilder().where()
            .eq(
                InscriptionRecord::status.colName, 0
            )
            .query()
    }

    fun getAllWaitingCfmRecords(): List<InscriptionRecord> {
        return inscriptionRecordDao.queryBuilder().where()
            .eq(
                InscriptionRecord::status.colName, 2
            )
            .query()
    }

    fun batchSaveRecord(vararg inscriptionRecords: InscriptionRecord) {
        // Runs every createOrUpdate in one ORMLite batch task: a record whose id already exists is
        // updated, others are inserted, and an empty vararg does nothing.
        inscriptionRecordDao.callBatchTasks {
            inscriptionRecords.forEach {
                inscriptionRecordDao.createOrUpdate(it)
            }
        }
    }
}
