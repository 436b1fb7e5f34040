/*
 * Defines the ORM-backed log database over three entity tables and migrates older schemas forward.
 * The class hands its entity list and the number 17 to AbsDatabase. databaseUpgrade receives the
 * stored old version and a connection source, then runs independent if-blocks in ascending order,
 * each creating its own DAO or using TableUtils on that shared connection.
 */
package com.dortara.common.log.db

import com.dortara.common.db.AbsDatabase
import com.dortara.common.log.DeviceInfo
import com.dortara.common.log.RunTimeLog
import com.dortara.common.log.UploadTask
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

class LogDatabase : AbsDatabase(CLASS_LIST, 17) {
    // Each upgrade step is best-effort; failures are ignored.
    override fun databaseUpgrade(oldVersion: Int, connectionSource: ConnectionSource) {
        // The blocks are not else-if, so oldVersion 0 runs all five steps in order, while
        // oldVersion 15 runs only the 16 and 17 steps.
        if (oldVersion < 1) {
            try {
                val dao: Dao<RunTimeLog, *> = DaoManager.createDao(connectionSource, RunTimeLog::class.java)
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column level INTEGER")
            } catch (e: Exception) {
            }
        }
        if (oldVersion < 2) {
            try {
                val dao: Dao<DeviceInfo, *> = DaoManager.createDao(connectionSource, DeviceInfo::class.java)
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column log_level INTEGER")
            } catch (e: Exception) {
            }
        }
        if (oldVersion < 15) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, UploadTask::class.java)
            } catch (e: Exception) {
            }
        }
        // Drops UploadTask while ignoring errors, then clears cached DAOs so later createDao calls
        // build fresh ones, then recreates the table. Below version 15 this replaces the table the
        // previous step just created.
        if (oldVersion < 16) {
            try {
                TableUtils.dropTable<UploadTask, Any>(connectionSource, UploadTask::class.java, true)
            } catch (e: Exception) {
            }
            DaoManager.clearDaoCache()
            try {
                TableUtils.createTableIfNotExists(connectionSource, UploadTask::class.java)
            } catch (e: Exception) {
            }
        }
        if (oldVersion < 17) {
            try {
                // Both alters share one try, so if the first throws, the second is skipped.
                val dao: Dao<UploadTask, *> = DaoManager.createDao(connectionSource, UploadTask::class.java)
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column upload_url VARCHAR")
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column expire_time INTEGER")
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        val CLASS_LIST: ArrayList<Class<*>> =
            arrayListOf(DeviceInfo::class.java, RunTimeLog::class.java, UploadTask::class.java)
    }
}
