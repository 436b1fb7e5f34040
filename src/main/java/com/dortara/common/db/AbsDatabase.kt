/*
 * Sets up an ORMLite schema for the entity classes passed in and records a schema version in the
 * DbManage table. initDatabase is the entry point. If none of the entity tables can be found, it
 * creates all of them plus one DbManage row, then calls onDbCreate and onInit. Otherwise it reads
 * the stored version, and if that is lower than dbVersion it raises the stored version before
 * calling databaseUpgrade. Subclasses supply behaviour through these hooks, and fixHotDbInit runs
 * last on both paths.
 */
package com.dortara.common.db

import com.dortara.common.exception.DatabaseInitialException
import com.dortara.common.md5
import com.dortara.common.toJson
import com.dortara.common.utils.ReflectUtils
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

/**
 * DB_OBJECT_CLASSES is the list of entity classes to probe and create tables for; dbVersion is the
 * target schema version stored in DbManage.
 */
abstract class AbsDatabase(
    private val DB_OBJECT_CLASSES: ArrayList<Class<*>>,
    private val dbVersion: Int = 0
){
    init {

        // With the default of 0, oldVersion < dbVersion is false for any non-negative stored
        // version, so databaseUpgrade is never reached.
        if (dbVersion < 0){
            throw  IllegalArgumentException("Database version can not be negative")
        }
    }
    /**
     * Runs only on the creation path, after the tables and the DbManage row exist and before
     * onInit.
     */
    open fun onDbCreate(connectionSource: ConnectionSource) {}
    @Throws(SQLException::class)
    abstract fun databaseUpgrade(oldVersion: Int,connectionSource: ConnectionSource)
    @Throws(SQLException::class)
    open fun onInit(connectionSource: ConnectionSource) {}
    /**
     * 初始化数据库
     */
    @Throws(DatabaseInitialException::class, SQLException::class)
    fun initDatabase(connectionSource: ConnectionSource) {
        var flag = false
        DB_OBJECT_CLASSES.forEach {
            // The flag becomes true if any one table is found, so with three classes of which only
            // one table exists the upgrade branch is taken and the missing tables are not created
            // here.
            flag = flag or isTableExists(connectionSource, it)
        }
        if (!flag) { //表不存在,建表
            createTables(connectionSource)
            onDbCreate(connectionSource)
            onInit(connectionSource)
        } else {
            val oldVersion = checkDbVersion(connectionSource)
            if (oldVersion < dbVersion) {
                // Rewrites the version only in DbManage rows still holding oldVersion. This
                // happens before databaseUpgrade runs, so an exception from the upgrade leaves the
                // new version already stored.
                val dao = DaoManager.createDao(connectionSource, DbManage::class.java)
                val ub = dao.updateBuilder()
                ub.updateColumnValue(ReflectUtils.getColumnName(DbManage::class.java, DbManage::version), dbVersion)
                        .where()
                        .eq(ReflectUtils.getColumnName(DbManage::class.java, DbManage::version), oldVersion)
                ub.update()
                databaseUpgrade(oldVersion, connectionSource)
                // DaoManager caches DAOs per class, and clearing the cache drops those built
                // before the upgrade changed the tables.
                DaoManager.clearDaoCache()
            }
        }
        // Called on both the creation and the existing-table paths, including when no upgrade was
        // needed.
        fixHotDbInit(connectionSource)
    }

    @Throws(SQLException::class)
    open fun fixHotDbInit(connectionSource: ConnectionSource){
    }

    @Throws(SQLException::class)
    private fun createTables(connectionSource: ConnectionSource) {
        for (cls in DB_OBJECT_CLASSES) {
            TableUtils.createTableIfNotExists(connectionSource, cls)
        }
        // Clearing and then inserting once leaves DbManage with a single row holding dbVersion.
        TableUtils.createTableIfNotExists(connectionSource, DbManage::class.java)
        TableUtils.clearTable(connectionSource, DbManage::class.java)
        val dao = DaoManager.createDao(connectionSource, DbManage::class.java)
        val dbManage = DbManage()
        dbManage.version = dbVersion
        dao.create(dbManage)
    }

    @Throws(SQLException::class)
    private fun <T> isTableExists(connectionSource: ConnectionSource , clazz: Class<T>):Boolean{
        val dao = DaoManager.createDao(connectionSource, clazz)
        // Any failure of a trial query counts as a missing table; only a successful query falls
        // through to isTableExists.
        try {
            val queryBuilder= dao.queryBuilder()
            queryBuilder.queryForFirst()
        } catch (e: Exception) {
            return false
        }
        return dao.isTableExists
    }

    /**
     * 查询数据库信息表
     */
    @Throws(SQLException::class)
    private fun checkDbVersion(connectionSource: ConnectionSource):Int {
        val dao = DaoManager.createDao(connectionSource, DbManage::class.java)

        // When the entity tables exist but DbManage does not, a row with version 0 is created and
        // 0 is returned, so any dbVersion above 0 then triggers an upgrade from 0.
        return if (dao.isTableExists){
            var dbManage:DbManage? = null
            try {
                dbManage = dao.queryBuilder().queryForFirst()
            }catch (e:Exception){

            }
            // Uses the first row found; a failed query or an empty table yields 0.
            dbManage?.version?:0
        }else{
            TableUtils.createTableIfNotExists(connectionSource, DbManage::class.java)
            TableUtils.clearTable(connectionSource, DbManage::class.java)
            val dbManage = DbManage()
            dbManage.version = 0
            dao.create(dbManage)
            0
        }
    }

    @Throws(SQLException::class)
    private fun <T> getTableStructMd5(connectionSource: ConnectionSource, clazz: Class<T>):String{
        val dao = DaoManager.createDao(connectionSource, clazz)
        val tableName = dao.tableInfo.tableName
        val queryStructure_sqlRaw = dao.queryRaw("select * from sqlite_master where type=\"table\" and name=\"$tableName\"; ")
        val results = queryStructure_sqlRaw.results
        var json = ""
        for (arr in results) {
            val sql  = arr.toJson()
            json += sql
        }
        val queryIndex_sql = dao.queryRaw("select * from sqlite_master where type='index' and tbl_name=\"$tableName\";")
        val resultss = queryIndex_sql.results
        for (arr in resultss) {
            val sql  = arr.toJson()
            json += sql
        }
        val md5String = (tableName+json).md5()

        return md5String
    }
}
