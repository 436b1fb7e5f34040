/*
 * Wraps an ORMLite DAO for ResourceDelegateRecord rows, offering batch saves, lookups by record
 * id, filtered status queries and bulk status changes and deletes. The DAO is built lazily from
 * the given connection source, so constructing this class doesn't touch the database. The batch
 * writers stamp updateTime with serverTime before saving and run inside callBatchTasks. Status
 * values 0 and 1 are treated as incomplete, and 2 and 4 as completed.
 */
package com.dortara.common.db

import com.dortara.common.colName
import com.dortara.common.serverTime
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class ResourceDelegateRecordDao(connectionSource: ConnectionSource) {
    /**
     * Created on first access, so a failure to build the DAO surfaces from the first method call
     * rather than from the constructor.
     */
    private val resourceDelegateRecordDao: Dao<ResourceDelegateRecord, Int> by lazy {
        DaoManager.createDao(
            connectionSource,
            ResourceDelegateRecord::class.java
        )
    }

    @Throws(Exception::class)
    fun createOrUpdateRecord(vararg records: ResourceDelegateRecord) {
        // Each record's updateTime is overwritten before saving, so any value the caller set is
        // replaced.
        resourceDelegateRecordDao.callBatchTasks {
            records.forEach {
                it.updateTime = serverTime()
                resourceDelegateRecordDao.createOrUpdate(it)
            }
        }
    }

    @Throws(SQLException::class)
    fun getRecordById(recordId: String): ResourceDelegateRecord? {
        // queryForFirst yields null when no row has this recordId, and only one row when several
        // do.
        return resourceDelegateRecordDao.queryBuilder()
            .where()
            .eq(ResourceDelegateRecord::recordId.colName, recordId)
            .queryForFirst()
    }

    @Throws(SQLException::class)
    fun getRecordsByIds(recordIds: Collection<String>): MutableList<ResourceDelegateRecord> {
        return resourceDelegateRecordDao.queryBuilder()
            .where()
            .`in`(ResourceDelegateRecord::recordId.colName, recordIds)
            .query()
    }

    @Throws(SQLException::class)
    fun getIncompleteRecords(
        address: String,
        currency: String,
        flag: String,
        resourceOrigin: Int,
        resourceType:Int? = null
    ): MutableList<ResourceDelegateRecord> {
        // All filters are ANDed, for example address A, currency C, flag f, origin 1 and type 3
        // give toAddress=A AND currency=C AND flag=f AND resourceOrigin=1 AND status IN (1,0) AND
        // resourceType=3.
        val queryBuilder = resourceDelegateRecordDao.queryBuilder()
        // incomplete records have status 1 or 0
        val where = queryBuilder.where()
            .eq(ResourceDelegateRecord::toAddress.colName, address)
            .and()
            .eq(ResourceDelegateRecord::currency.colName, currency)
            .and()
            .eq(ResourceDelegateRecord::flag.colName, flag)
            .and()
            .eq(ResourceDelegateRecord::resourceOrigin.colName, resourceOrigin)
            .and()
            .`in`(
                ResourceDelegateRecord::status.colName,
                1,
                0
            )
        // A null resourceType adds no clause, so records of every type match.
        resourceType?.let {
            where.and()
                .eq(ResourceDelegateRecord::resourceType.colName,it )
        }
        return queryBuilder.query()
    }

    fun getAllDelegateSuccessRecords(resourceOrigin: Int, address: String? = null): MutableList<ResourceDelegateRecord> {
        val queryBuilder = resourceDelegateRecordDao.queryBuilder()
        // Only status 1 rows match; a null address returns those rows for every address of this
        // origin.
        val where = queryBuilder.where()
            .eq(ResourceDelegateRecord::resourceOrigin.colName, resourceOrigin)
            .and()
            .`in`(
                ResourceDelegateRecord::status.colName,
                1,
            )
        address?.let{
            where.and()
                .eq(ResourceDelegateRecord::toAddress.colName, it)
        }
        return queryBuilder.query()
    }


    fun updateRecords(vararg records: ResourceDelegateRecord) {
        // update changes only the row matching each record's id and, unlike createOrUpdate, never
        // inserts.
        resourceDelegateRecordDao.callBatchTasks {
            records.forEach {
                it.updateTime = serverTime()
                resourceDelegateRecordDao.update(it)
            }
        }
    }

    @Throws(SQLException::class)
    fun updateRecordFailed(recordId: String): Int {
        val updateBuilder = resourceDelegateRecordDao.updateBuilder()
        // status 2 marks the record as failed
        updateBuilder.updateColumnValue(
            ResourceDelegateRecord::status.colName,
            2
        )
        // This timestamp comes from System.currentTimeMillis, while the batch writers use
        // serverTime.
        updateBuilder.updateColumnValue(
            ResourceDelegateRecord::updateTime.colName,
            System.currentTimeMillis()
        )
        updateBuilder.where()
            .eq(ResourceDelegateRecord::recordId.colName, recordId)
        // Returns the number of rows changed; zero means no record had this recordId.
        return updateBuilder.update()
    }

    /**
     * Capped at 1000 rows with no ordering, so a caller clearing these rows must repeat the call
     * until it returns fewer.
     */
    @Throws(SQLException::class)
    fun getCompletedRecords(): MutableList<ResourceDelegateRecord> {
        // completed records have status 2 or 4
        return resourceDelegateRecordDao.queryBuilder()
            .limit(1000L)
            .where()
            .`in`(
                ResourceDelegateRecord::status.colName,
                2,
                4
            )
            .query()
    }

    @Throws(Exception::class)
    fun deleteRecordsByRecordId(vararg recordIds: String) {
        // One builder is reused, and each loop pass sets a new where clause for that id before
        // deleting.
        val deleteBuilder = resourceDelegateRecordDao.deleteBuilder()
        resourceDelegateRecordDao.callBatchTasks {
            recordIds.forEach {
                deleteBuilder.where().eq(ResourceDelegateRecord::recordId.colName, it)
                deleteBuilder.delete()
            }
        }
    }

    @Throws(SQLException::class)
    fun getTimeoutDelegateRecords(duration: Long, resourceOrigin:Int?): MutableList<ResourceDelegateRecord> {
        // With serverTime 10000 and duration 3000 the threshold is 7000, so rows created at or
        // before 7000 count as timed out.
        val timeoutThreshold = serverTime() - duration
        // orderBy with false sorts createTime descending, so the 200-row limit keeps the newest
        // pending rows.
        val where = resourceDelegateRecordDao.queryBuilder()
            .limit(200L)
            .orderBy(ResourceDelegateRecord::createTime.colName, false)
            .where()
            .`in`(
                ResourceDelegateRecord::status.colName,
                1,
                0
            )
        resourceOrigin?.let {
            where.and().eq(ResourceDelegateRecord::resourceOrigin.colName, it)
        }
        return where.and()
            .le(ResourceDelegateRecord::createTime.colName, timeoutThreshold)
            .query()
    }

    @Throws(SQLException::class)
    fun deleteBroadcastRecords(address: String): Int {
        // Deletes only status 0 rows for this address and returns how many were removed.
        val deleteBuilder = resourceDelegateRecordDao.deleteBuilder()
        deleteBuilder.where()
            .eq(ResourceDelegateRecord::toAddress.colName, address)
            .and()
            .eq(
                ResourceDelegateRecord::status.colName,
                0
            )
        return deleteBuilder.delete()
    }
}
