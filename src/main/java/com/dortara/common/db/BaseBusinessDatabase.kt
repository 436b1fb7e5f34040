/*
 * Builds the app's database from a fixed list of core tables plus a subclass's own tables, and
 * brings older core schemas up to date. The schema version handed to AbsDatabase is the business
 * version plus coreVersion. Migration steps are not chosen by that number: databaseUpgrade reads a
 * core version stored as a DB_VERSION/CORE_VERSION row in the KeyValueData table and runs only the
 * steps whose threshold is above it. onInit and the end of every upgrade write coreVersion back
 * through updateCoreVersion, so a database that is already current skips every step. Most steps
 * swallow their own exceptions, so a step that fails, for example on a column that already exists,
 * does not stop the steps after it.
 */
package com.dortara.common.db

import com.dortara.common.colName
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.utils.ReflectUtils
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.stmt.DeleteBuilder
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * @param version  用于业务层的版本升级
 *
 */
abstract class BaseBusinessDatabase constructor(classList: List<Class<*>>, private val version: Int = 6) :
    AbsDatabase(ArrayList(CLASS_LIST).apply { addAll(classList) }, version + coreVersion) {
    // With the default business version of 6, the version passed to AbsDatabase is 6 + 44 = 50.
    // The constructor copies CLASS_LIST into a new ArrayList before adding the subclass's classes,
    // so the shared companion list is not changed.
    companion object {
        // 用于DB框架的版本升级
        const val coreVersion = 44

        /**
         * Core tables. The subclass's classList is appended to a copy of this list at construction.
         */
        val CLASS_LIST: ArrayList<Class<*>> = arrayListOf(
            Address::class.java,
            LocalConfig::class.java,
            KeyValueData::class.java,
            Unspend::class.java,
            NonceFixTask::class.java,
            ResourceDelegateRecord::class.java
        )
    }

    // Records the current core version at initialization. A later databaseUpgrade then reads 44
    // instead of falling back to 31, and skips every step.
    override fun onInit(connectionSource: ConnectionSource) {
        updateCoreVersion(connectionSource)
    }

    // oldVersion is only logged here. Every step is chosen by the stored core version in
    // coreVersionOld.
    override fun databaseUpgrade(oldVersion: Int, connectionSource: ConnectionSource) {

        //查询DB_VERSION Group
        val keyValueDao: Dao<KeyValueData, Long> = DaoManager.createDao(connectionSource, KeyValueData::class.java)
        // This is the fallback when the KeyValueData table is missing or has no CORE_VERSION row.
        // Since 31 is below every threshold, all steps run. Example: a stored value of "33" skips
        // the <32 and <33 blocks and runs <34 onward.
        var coreVersionOld = 31
        if (keyValueDao.isTableExists) {
            val coreVersionValue: KeyValueData? =
                keyValueDao.queryBuilder()
                    .where()
                    .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group), "DB_VERSION")
                    .and()
                    .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::dataKey), "CORE_VERSION")
                    .queryForFirst()
            // toInt is applied to the stored text. A non-numeric value would throw here, before
            // any step runs.
            coreVersionOld = coreVersionValue?.dataValue?.toInt() ?: coreVersionOld
        }


        linfo(
            javaClass.name,
            "databaseUpgrade:oldVersion:$oldVersion,NewVersion:${version + coreVersion}"
        ) //用于数据库升级
        // Each change sits in its own try. This lets an ALTER that fails because the column
        // already exists leave the remaining changes to run.
        if (coreVersionOld < 32) {
            try {
                val addressDao: Dao<Address, *> = DaoManager.createDao(connectionSource, Address::class.java)
                addressDao.executeRawNoArgs("alter table " + addressDao.tableName + " add column type  INTEGER")
            } catch (e: Exception) {
            }
            try {
                val localConfigDao: Dao<LocalConfig, *> = DaoManager.createDao(connectionSource, LocalConfig::class.java)
                localConfigDao.executeRawNoArgs("alter table " + localConfigDao.tableName + " add column update_time VARCHAR(32)")
            } catch (e: Exception) {
            }
            try {
                val addressDao: Dao<Address, *> = DaoManager.createDao(connectionSource, Address::class.java)
                val colName: String = ReflectUtils.getColumnName(Address::class.java, Address::account)!!
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column " + colName + " VARCHAR(32)"
                )

            } catch (e: Exception) {
            }
            try {
                // The three old indexes are dropped one at a time, and an index that does not
                // exist is ignored. Then a unique index is built over address, address_index and
                // currency. If that build fails, for instance on duplicate rows, the error is
                // printed and the dropped indexes are not restored.
                val addressDao: Dao<Address, *> = DaoManager.createDao(connectionSource, Address::class.java)
                try {
                    addressDao.executeRawNoArgs("DROP INDEX index_address")
                } catch (e: Exception) {
                }
                try {
                    addressDao.executeRawNoArgs("DROP INDEX index_currency")
                } catch (e: Exception) {
                }
                try {
                    addressDao.executeRawNoArgs("DROP INDEX index_path")
                } catch (e: Exception) {
                }
                addressDao.executeRawNoArgs("CREATE UNIQUE INDEX `index_address` ON `t_address` ( `address`, `address_index`, `currency` )")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // The key-value table that holds the core version is created here for databases
                // older than core version 32.
                TableUtils.createTableIfNotExists(connectionSource, KeyValueData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (coreVersionOld < 33) {
            try {
                val unspendDao: Dao<Unspend, *> = DaoManager.createDao(connectionSource, Unspend::class.java)
                unspendDao.executeRawNoArgs(
                    "alter table " + unspendDao.tableName + " add column " +
                            ReflectUtils.getColumnName(Unspend::class.java, Unspend::valueStr) + " TEXT"
                )
            } catch (e: Exception) {
            }
        }
        if (coreVersionOld < 34) {
            try {
                val addressDao: Dao<Address, *> = DaoManager.createDao(connectionSource, Address::class.java)
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column " +
                            ReflectUtils.getColumnName(Address::class.java, Address::path) + " TEXT"
                )
            } catch (e: Exception) {
            }

        }
        if (coreVersionOld < 35) {
            try {
                val unspentDao: Dao<Unspend, *> = DaoManager.createDao(connectionSource, Unspend::class.java)
                // Unspend rows whose hash column is NULL are deleted.
                val deleteBuilder: DeleteBuilder<*, *> = unspentDao.deleteBuilder()
                deleteBuilder.where().isNull(ReflectUtils.getColumnName(Unspend::class.java, Unspend::hash))
                deleteBuilder.delete()
            } catch (e: Exception) {
            }
        }

        if (coreVersionOld < 38) {

            try {
                val localConfigDao: Dao<LocalConfig, *> = DaoManager.createDao(connectionSource, LocalConfig::class.java)
                localConfigDao.executeRawNoArgs(
                    "alter table " + localConfigDao.tableName + " add column " +
                            ReflectUtils.getColumnName(LocalConfig::class.java, LocalConfig::deviceSource) + " INTEGER"
                )
            } catch (e: Exception) {
            }

            // This DAO is created outside any try. A failure here propagates out of
            // databaseUpgrade, and later steps and the version write do not run.
            val addressDao: Dao<Address, *> = DaoManager.createDao(connectionSource, Address::class.java)
            try {
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column " +
                            ReflectUtils.getColumnName(Address::class.java, Address::privateKey) + " INTEGER"

                )
                // This shares a try with the privateKey column. The updateTime column is only
                // added if the privateKey statement did not throw.
                val colName: String = ReflectUtils.getColumnName(Address::class.java, Address::updateTime)!!
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column $colName TEXT"
                )
            } catch (e: Exception) {
            }

            try {
                val colName: String = ReflectUtils.getColumnName(Address::class.java, Address::colInExcel)!!
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column $colName Integer"
                )
            } catch (e: Exception) {
            }

            try {
                val colName: String = ReflectUtils.getColumnName(Address::class.java, Address::uploadLog)!!
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column $colName TEXT"
                )
            } catch (e: Exception) {
            }

        }
        if (coreVersionOld < 40) {
            // There is no try here. An exception from table creation propagates out of
            // databaseUpgrade.
            TableUtils.createTableIfNotExists(connectionSource, NonceFixTask::class.java)
        }
        if (coreVersionOld < 41) {
            try {
                val addressDao: Dao<Address, *> = DaoManager.createDao(connectionSource, Address::class.java)
                addressDao.executeRawNoArgs(
                    "alter table " + addressDao.tableName + " add column " +
                            Address::remark.colName + " TEXT"
                )
            } catch (e: Exception) {
            }

        }
        if (coreVersionOld < 42) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, ResourceDelegateRecord::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This covers the LocalConfig columns for the same <44 threshold, and runs before the
        // InscriptionRecord table is created.
        migrateCoreTo44(coreVersionOld, connectionSource)

        if (coreVersionOld < 44) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, InscriptionRecord::class.java)
            } catch (e: Exception) {
                lwarn(javaClass.simpleName, e.stackTraceToString())
            }
        }
        // DAOs cached while the tables were being altered are dropped, so later createDao calls
        // build fresh ones.
        DaoManager.clearDaoCache()
        // The stored version becomes 44. A later upgrade with the same code therefore runs none of
        // the steps above.
        updateCoreVersion(connectionSource)
    }

    // Adds the walletId, teePublicKey and teeShard TEXT columns to LocalConfig when oldVersion is
    // below 44. The first two each have their own try and log failures. teeShard is guarded only
    // by the outer try, which also covers DAO creation, and all three failure paths are logged as
    // warnings.
    fun migrateCoreTo44(oldVersion: Int, connectionSource: ConnectionSource) {
        if (oldVersion < 44) {
            try {
                val localConfigDao: Dao<LocalConfig, *> = DaoManager.createDao(connectionSource, LocalConfig::class.java)

                try {
                    localConfigDao.executeRawNoArgs(
                        "alter table " + localConfigDao.tableName + " add column " +
                                LocalConfig::walletId.colName + " TEXT"
                    )
                } catch (e: Exception) {
                    lwarn(javaClass.name, e.stackTraceToString())
                }

                try {
                    // 添加teePublicKey字段
                    localConfigDao.executeRawNoArgs(
                        "alter table " + localConfigDao.tableName + " add column " +
                                LocalConfig::teePublicKey.colName + " TEXT"
                    )
                } catch (e: Exception) {
                    lwarn(javaClass.name, e.stackTraceToString())
                }

                localConfigDao.executeRawNoArgs(
                    "alter table " + localConfigDao.tableName + " add column " +
                            LocalConfig::teeShard.colName + " TEXT"
                )
            } catch (e: Exception) {
                lwarn(javaClass.name, e.stackTraceToString())
            }
        }
    }

    // Writes coreVersion alone to the DB_VERSION/CORE_VERSION row, not the sum that is passed to
    // AbsDatabase. If the row is missing it is inserted, otherwise it is updated.
    fun updateCoreVersion(connectionSource: ConnectionSource) {
        //版本号保存
        val keyValueDao: Dao<KeyValueData, Long> = DaoManager.createDao(connectionSource, KeyValueData::class.java)
        val kvs: List<KeyValueData> = keyValueDao.queryBuilder()
            .where()
            .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group), "DB_VERSION")
            .and()
            .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::dataKey), "CORE_VERSION")
            .query()
        // With no matching row, a new one is created, storing the version as text such as "44".
        if (kvs.isEmpty()) {
            val keyValueData = KeyValueData().apply {
                group = "DB_VERSION"
                dataKey = "CORE_VERSION"
                dataValue = "$coreVersion"
            }
            keyValueDao.create(keyValueData)
        } else {
            // If several rows match, only the first one returned is updated.
            val kv = kvs[0]
            kv.dataValue = "$coreVersion"
            keyValueDao.update(kv)
        }
    }

}
