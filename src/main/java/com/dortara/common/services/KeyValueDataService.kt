/*
 * Stores and reads string key-value pairs organised by group name, through an ORMLite DAO on the
 * application's hot-data connection source. Each query gets its column names from ReflectUtils,
 * using KeyValueData properties instead of literal strings. Reads return a key-to-value map, the
 * raw rows or a single value. Writes upsert one pair, upsert a whole map, set one value on every
 * row of a group, or delete a group or chosen keys within it.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.KeyValueData
import com.dortara.common.utils.ReflectUtils
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.stmt.DeleteBuilder
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.UpdateBuilder

/**
 * Key Value data
 */
class KeyValueDataService(walletApplication: AbsWalletApplication) :
    BaseService(walletApplication) {

    /**
     * Created once per service instance; the id type is a wildcard, so every method here filters
     * by group and key columns rather than by id.
     */
    private val kvDao: Dao<KeyValueData, *> = DaoManager.createDao(
        walletApplication.hotDataConnectionSource,
        KeyValueData::class.java
    )

    fun getKVByGroup(groupName: String): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        val list = kvDao.queryForEq(
            ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group),
            groupName
        )
        for (kvData in list) {
            // If a group holds the same key twice, the row that comes later in the query result
            // wins in the map.
            hashMap[kvData.dataKey] = kvData.dataValue
        }
        return hashMap
    }


    fun getKeyValueDataByGroup(groupName: String): List<KeyValueData> {
        return kvDao.queryForEq(
            ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group),
            groupName
        )
    }


    /**
     * Returns null when no row matches both group and key; with duplicates, queryForFirst takes
     * whichever matching row the database returns first.
     */
    fun getValueByGroupKey(groupName: String, key: String): String? {
        val first: KeyValueData? = kvDao.queryBuilder().where().eq(
            ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group),
            groupName
        ).and().eq(
            ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::dataKey),
            key
        ).queryForFirst() as KeyValueData?
        return if (first != null) {
            first.dataValue
        } else null
    }


    /**
     * Gives every row of the group the same value and returns the number of rows changed, e.g. 3
     * for a group with three keys, 0 for an unknown group.
     */
    fun updateGroup(groupName: String, value: String): Int {
        val updateBuilder: UpdateBuilder<KeyValueData, *> = kvDao.updateBuilder()
        updateBuilder.where()
            .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group), groupName)
        updateBuilder.updateColumnValue(
            ReflectUtils.getColumnName(
                KeyValueData::class.java,
                KeyValueData::dataValue
            ), value
        )
        return updateBuilder.update()
    }

    /**
     * Upsert by lookup: only the first row matching group and key is updated, otherwise a new row
     * is inserted; non-string values are stored via toString.
     */
    fun save(groupName: String, key: String, value: Any) {
        val kvData: KeyValueData? = kvDao.queryBuilder().where().eq(
            ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group),
            groupName
        ).and().eq(
            ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::dataKey),
            key
        ).queryForFirst() as KeyValueData?
        if (kvData != null) {
            kvData.dataValue = value.toString()
            kvDao.update(kvData)
        } else {
            kvDao.create(
                KeyValueData().apply {
                    group = groupName
                    dataKey = key
                    dataValue = value.toString()
                }
            )
        }
    }

    /**
     * Mutates the caller's map: with stored keys {a, b} and input {a:1, c:2}, row a is updated, a
     * is removed from the map, and c is inserted, leaving the map as {c:2}; b is untouched.
     */
    fun save(groupName: String, hashMap: HashMap<String, String>) {
        val builder: QueryBuilder<KeyValueData, *> = kvDao.queryBuilder()
        builder.where()
            .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group), groupName)
        val list: List<KeyValueData> = builder.query()
        val ll: MutableList<KeyValueData> = ArrayList()
        for (kvData in list) {
            val dataKey = kvData.dataKey
            if (hashMap.containsKey(dataKey)) {
                kvData.dataValue = hashMap[dataKey]!!
                // Removing matched keys leaves only the keys that have no row yet, which the loop
                // below inserts.
                hashMap.remove(dataKey)
                kvDao.update(kvData)
            }
        }
        for ((key, value) in hashMap) {
            val kvData = KeyValueData().apply {
                group = groupName
                dataKey = key
                dataValue = value
            }
            ll.add(kvData)
        }
        kvDao.create(ll)
    }


    /**
     * ORMLite updates the row identified by the object's id, writing all of its fields.
     */
    fun updateKeyValueData(kvDataValue: KeyValueData) {
        kvDao.update(kvDataValue)
    }

    fun deleteByGroup(groupName: String) {
        val builder: DeleteBuilder<KeyValueData, *> = kvDao.deleteBuilder()
        builder.where()
            .eq(ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group), groupName)
        builder.delete()
    }

    /**
     * Deletes only rows of this group whose key is among the given keys; the same keys in other
     * groups are kept.
     */
    fun deleteByKey(groupName: String, vararg key: String) {
        val builder: DeleteBuilder<KeyValueData, *> = kvDao.deleteBuilder()
        builder.where()
            .eq(
                ReflectUtils.getColumnName(KeyValueData::class.java, KeyValueData::group),
                groupName
            ).and().`in`(
                ReflectUtils.getColumnName(
                    KeyValueData::class.java,
                    KeyValueData::dataKey
                ), *key
            )
        builder.delete()
    }

}
