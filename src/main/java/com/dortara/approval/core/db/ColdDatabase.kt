/*
 * Migrates the approval app's local ORMLite database forward from an older stored schema version.
 * It passes five entity classes and the number 31 to BaseBusinessDatabase. databaseUpgrade calls
 * the base upgrade first, then runs its own blocks, each gated on oldVersion being below a
 * threshold, in a fixed order. upgradeToVersion75 runs partway through, and it calls migrateTo75
 * last. Most steps add one column with raw ALTER TABLE inside a try whose catch does little or
 * nothing, so a column that is already present does not stop the rest. DaoManager.clearDaoCache is
 * called after groups of column changes, so later createDao calls build new DAOs instead of
 * reusing ones cached earlier.
 */
package com.dortara.approval.core.db

import com.dortara.approval.core.WalletApplication
import com.dortara.common.colName
import com.dortara.common.linfo
import com.dortara.common.lwarn
import com.dortara.common.println
import com.dortara.common.toJson
import com.dortara.common.db.Address
import com.dortara.common.db.BaseBusinessDatabase
import com.dortara.common.db.LocalConfig
import com.dortara.common.db.Nonce
import com.dortara.common.db.ResourceDelegateRecord
import com.dortara.common.db.Transaction
import com.dortara.common.db.Unspend
import com.dortara.common.log.WLog
import com.dortara.common.utils.ReflectUtils
import com.google.gson.Gson
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

@Suppress("DEPRECATION")
open class ColdDatabase : BaseBusinessDatabase(CLASS_LIST, 31) {

    companion object {
        /**
         * These entity classes go to the base constructor together with the number 31.
         */
        val CLASS_LIST = arrayListOf<Class<out Any>>(
            LocalPublicKey::class.java,
            LocalWithdrawRecord::class.java,
            TransactionBuildRecord::class.java,
            BitcoinAccelerateRecordIdMap::class.java,
            ResourceDelegateRecordMap::class.java
        )
    }

    @Throws(SQLException::class)
    override fun databaseUpgrade(oldVersion: Int, connectionSource: ConnectionSource) {
        // The base class upgrade runs before any of the steps here.
        super.databaseUpgrade(oldVersion, connectionSource)
        if (oldVersion < 5) {
            val dao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
            // This has no try, so an ALTER failure ends the whole upgrade at this point.
            dao.executeRawNoArgs("alter table " + dao.tableName + " add column actual_fee NUMERIC")
        }

        if (oldVersion < 8) {
            val dao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)

            // drop the old hash index
            dao.executeRawNoArgs("DROP INDEX index_record_hash")

            // All rows are read into memory before the drop. Without this, the drop and recreate
            // below would lose every record.
            val list = dao.queryForAll()
            println(list.toJson())
            // The table is dropped with ignoreErrors set to true and created again from the
            // current entity definition, so the hash index is rebuilt. The saved rows are then
            // inserted back.
            TableUtils.dropTable(dao, true)
            TableUtils.createTable(dao)

            dao.create(list)
        }

        if (oldVersion < 10) {
            val dao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
            dao.executeRawNoArgs("alter table " + dao.tableName + " add column memo TEXT")
        }
        if (oldVersion < 13) {
            val dao = DaoManager.createDao(connectionSource, LocalWithdrawRecord::class.java)
            dao.executeRawNoArgs("alter table " + dao.tableName + " add column memo TEXT")
        }

        if (oldVersion < 14) {
            try {
                val dao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
                // The column name is looked up from the Transaction currency property. The query
                // keeps only rows whose currency is "ETH" or "ERC20".
                val list1 = dao.queryBuilder().where().`in`(ReflectUtils.getColumnName(Transaction::class.java, Transaction::currency), "ETH", "ERC20")
                    .query()
                list1!!.forEach {
                    // extraData holding a JSON object with a nonce is replaced by just the nonce
                    // as text. A row that fails to parse is left as it is and the loop moves on.
                    try {
                        it.extraData = Gson().fromJson(it.extraData, Nonce::class.java).nonce.toString()
                        dao.update(it)
                    } catch (e: Exception) {
                        WLog.instance.recordException(e)
                    }
                }
            } catch (e: Exception) {
                // The outer catch covers a failed query, so the version 14 step never aborts the
                // upgrade.
                WLog.instance.recordException(e)
            }
        }
        if (oldVersion < 15) {

            // remove omni unspent part
            try {
                val addressDao = DaoManager.createDao(connectionSource, Address::class.java)
                // queryForFirst gives only the first OMNI address, or null if there is none. On
                // null, reading address.address throws, and the empty catch below swallows it, so
                // no Unspend rows are deleted.
                val address = addressDao.queryBuilder().where().eq(
                    ReflectUtils.getColumnName(
                        Address::class.java,
                        Address::currency
                    ), "OMNI"
                ).queryForFirst()

                val ubdd = DaoManager.createDao(connectionSource, Unspend::class.java).deleteBuilder()
                // Only Unspend rows whose address equals that one OMNI address are removed.
                ubdd.where().eq(ReflectUtils.getColumnName(Unspend::class.java, Unspend::address), address.address)
                ubdd.delete()
            } catch (e:Exception){

            }

        }
        if (oldVersion < 16) {
            try {
                val dao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
                // A failure here is recorded through WLog instead of being thrown, so an existing
                // resend column does not stop the upgrade.
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column resend INTEGER")
            } catch (e: Exception) {
                WLog.instance.recordException(e)
            }
        }
        if (oldVersion < 30) {
            val dao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
            // column type
            try {
                // Each column has its own try, so a failure adding type does not skip adding
                // trxExtData.
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column " + ReflectUtils.getColumnName(Transaction::class.java, Transaction::type) + " INTEGER")
            } catch (e: Exception) {

            }
            // column trxExtData
            try {
                dao.executeRawNoArgs("alter table " + dao.tableName + " add column " + ReflectUtils.getColumnName(Transaction::class.java, Transaction::trxExtData) + " TEXT")
            } catch (e: Exception) {

            }
        }

        if(oldVersion < 35){
            try {
                // remove EOS address
                val eosAddressBuilder = DaoManager.createDao(connectionSource, Address::class.java).deleteBuilder()
                // This deletes every Address row whose currency column equals "EOS". Any failure
                // is ignored.
                eosAddressBuilder.where().eq( ReflectUtils.getColumnName( Address::class.java, Address::currency), "EOS")
                eosAddressBuilder.delete()
            } catch (e: Exception){

            }
        }

        if (oldVersion < 39) {
            val txDao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
            // column amount
            try {
                txDao.executeRawNoArgs("alter table " + txDao.tableName + " add column " + ReflectUtils.getColumnName(Transaction::class.java, Transaction::amountStr) + " TEXT")
            } catch (e: Exception) {

            }
            try {
                txDao.executeRawNoArgs("alter table " + txDao.tableName + " add column " + ReflectUtils.getColumnName(Transaction::class.java, Transaction::feeStr) + " TEXT")
            } catch (e: Exception) {

            }
            // The cache is cleared so DAOs made after this point are built fresh after the column
            // changes.
            DaoManager.clearDaoCache()
        }

        if(oldVersion < 40) {
            // reset all unspent at dev stage
            if(WalletApplication.INSTANCE.isDebug){
                // This only runs when WalletApplication reports a debug build. clearTable deletes
                // all Unspend rows but keeps the table.
                TableUtils.clearTable(connectionSource, Unspend::class.java)
            }
        }

        if(oldVersion < 49){
            val lwrDao = DaoManager.createDao(connectionSource,LocalWithdrawRecord::class.java)
            try{
                lwrDao.executeRawNoArgs("alter table " + lwrDao.tableName + " add column " + ReflectUtils.getColumnName(LocalWithdrawRecord::class.java, LocalWithdrawRecord::dortaraId) + " TEXT")
            }catch(e: Exception){

            }
            val txDao = DaoManager.createDao(connectionSource,TransactionBuildRecord:: class.java)
            try{
                // The statement runs through lwrDao, but the raw SQL names txDao's table, so the
                // dortaraId column is added to the TransactionBuildRecord table.
                lwrDao.executeRawNoArgs("alter table " + txDao.tableName + " add column " + ReflectUtils.getColumnName(TransactionBuildRecord:: class.java, TransactionBuildRecord::dortaraId) + " TEXT")
            }catch(e: Exception){

            }
            DaoManager.clearDaoCache()
        }

        if (oldVersion < 50) {
            val lwrDao = DaoManager.createDao(connectionSource, LocalWithdrawRecord::class.java)
            try {
                // The column name comes from the colName extension on the tokenId property. Errors
                // are swallowed.
                lwrDao.executeRawNoArgs("alter table " + lwrDao.tableName + " add column " + (LocalWithdrawRecord::tokenId).colName + " TEXT")
            } catch (e: Exception) {    }

            try {
                val txDao = DaoManager.createDao(connectionSource, TransactionBuildRecord:: class.java)
                txDao.executeRawNoArgs("alter table " + txDao.tableName + " add column " + (TransactionBuildRecord::tokenId).colName + " TEXT")
            } catch (e: Exception) {}
            DaoManager.clearDaoCache()
        }

        // This block repeats the column additions of the 39, 49 and 50 blocks. From version 45,
        // for example, the <49 block adds dortaraId, then the ALTER here fails because the column
        // exists, and the empty catch ignores it. Each ALTER has its own try so the others still
        // run.
        if (oldVersion < 60) {
            val txDao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
            // column amount
            try {
                txDao.executeRawNoArgs("alter table " + txDao.tableName + " add column " + ReflectUtils.getColumnName(Transaction::class.java, Transaction::amountStr) + " TEXT")
            } catch (e: Exception) {

            }
            try {
                txDao.executeRawNoArgs("alter table " + txDao.tableName + " add column " + ReflectUtils.getColumnName(Transaction::class.java, Transaction::feeStr) + " TEXT")
            } catch (e: Exception) {

            }
            val lwrDao = DaoManager.createDao(connectionSource,LocalWithdrawRecord::class.java)
            try{
                lwrDao.executeRawNoArgs("alter table " + lwrDao.tableName + " add column " + ReflectUtils.getColumnName(LocalWithdrawRecord::class.java, LocalWithdrawRecord::dortaraId) + " TEXT")
            }catch(e: Exception){

            }
            val txDao2 = DaoManager.createDao(connectionSource,TransactionBuildRecord:: class.java)
            try{
                // As before, lwrDao executes the SQL, but the statement targets the
                // TransactionBuildRecord table named in it.
                lwrDao.executeRawNoArgs("alter table " + txDao2.tableName + " add column " + ReflectUtils.getColumnName(TransactionBuildRecord:: class.java, TransactionBuildRecord::dortaraId) + " TEXT")
            }catch(e: Exception){

            }

            try {

                lwrDao.executeRawNoArgs("alter table " + lwrDao.tableName + " add column " + (LocalWithdrawRecord::tokenId).colName + " TEXT")
            } catch (e: Exception) {    }

            try {
                val txDao2 = DaoManager.createDao(connectionSource, TransactionBuildRecord:: class.java)
                txDao2.executeRawNoArgs("alter table " + txDao2.tableName + " add column " + (TransactionBuildRecord::tokenId).colName + " TEXT")
            } catch (e: Exception) {}
            DaoManager.clearDaoCache()
        }

        try {
            // This runs on every upgrade, whatever oldVersion is. It sets status to 3 on EOS and
            // TRX rows whose type is in the listed set and whose status is 2. The variable name
            // xrpDao does not match the currencies it filters on.
            val xrpDao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java).updateBuilder()
            xrpDao.updateColumnValue(Transaction::status.colName, 3).where()
                .`in`(Transaction::currency.colName, "EOS", "TRX")
                .and().`in`(Transaction::type.colName, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20, 21)
                .and().eq(Transaction::status.colName, 2)
            // update() runs inside this log call, and the log shows the number of rows changed.
            linfo(
                "DB_UPGRADE",
                "SUCCESS UPDATE ${xrpDao.update()} STAKING TRANSACTIONS"
            )
        } catch (e: Exception) { }

        // This is called here, so its thresholds 63, 64, 74 and 75 apply before the 67, 69 and 71
        // blocks below.
        upgradeToVersion75(oldVersion, connectionSource)

        if (oldVersion < 67 ) {
            try{
                // createTableIfNotExists does nothing when the table already exists. Other errors
                // only print a stack trace.
                TableUtils.createTableIfNotExists(connectionSource, BitcoinAccelerateRecordIdMap::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (oldVersion < 69 ) {
            try{
                TableUtils.createTableIfNotExists(connectionSource, ResourceDelegateRecordMap::class.java)
            } catch (e: Exception) {
               e.printStackTrace()
            }

            // recreate the delegate record table
            try{
                // The drop ignores errors, and the table is then created again, so every existing
                // ResourceDelegateRecord row is discarded on upgrades from below 69.
                TableUtils.dropTable<ResourceDelegateRecord, Int>(connectionSource, ResourceDelegateRecord::class.java, true)
                TableUtils.createTableIfNotExists(connectionSource, ResourceDelegateRecord::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (oldVersion < 71 ) {
            try {
                val txDao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
                // This adds feeLimitOverride as an INTEGER column. A failure is printed and the
                // upgrade carries on.
                txDao.executeRawNoArgs(
                    "alter table " + txDao.tableName
                            + " add column " + (TransactionBuildRecord::feeLimitOverride).colName
                            + " INTEGER"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Adds the columns for versions 63, 64 and 74, each guarded so an existing column is skipped,
     * then hands off to migrateTo75. It throws only if creating a DAO fails outside a try.
     */
    @Throws(SQLException::class)
    fun upgradeToVersion75(
        oldVersion: Int,
        connectionSource: ConnectionSource
    ) {
        if (oldVersion < 63) {
            val lwrDao = DaoManager.createDao(connectionSource, LocalWithdrawRecord::class.java)
            try {
                lwrDao.executeRawNoArgs(
                    "alter table " + lwrDao.tableName
                            + " add column " + (LocalWithdrawRecord::senderAddressIndex).colName
                            + " INTEGER")
            } catch (e: Exception) { }
        }
        if (oldVersion < 64) {
            try {
                val txDao = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
                txDao.executeRawNoArgs(
                    "alter table " + txDao.tableName
                            + " add column " + (TransactionBuildRecord::unspentMinValue).colName + " TEXT"
                )
            } catch (e: Exception) {}
        }
        if (oldVersion < 74)  {
            // One DAO serves both ALTERs. Separate tries let txParams be added even if teeTransId
            // already exists.
            val txDao0 = DaoManager.createDao(connectionSource, TransactionBuildRecord::class.java)
            try {
                txDao0.executeRawNoArgs(
                    "alter table " + txDao0.tableName
                            + " add column " + (TransactionBuildRecord::teeTransId).colName + " TEXT"
                )
            } catch (e: Exception) {}

            try {
                txDao0.executeRawNoArgs(
                    "alter table " + txDao0.tableName
                            + " add column " + (TransactionBuildRecord::txParams).colName + " TEXT"
                )
            } catch (e: Exception) {}
        }
        migrateTo75(oldVersion, connectionSource)
    }

    /**
     * Adds walletId, teePublicKey and teeShard to LocalConfig when oldVersion is below 75. The
     * first two have their own tries that log a warning. A teeShard failure, or a failure creating
     * the DAO, falls to the outer catch, which also logs a warning and never throws.
     */
    fun migrateTo75(
        oldVersion: Int,
        connectionSource: ConnectionSource
    ) {
        if(oldVersion < 75) {
            try {
                val lcDAO = DaoManager.createDao(connectionSource, LocalConfig::class.java)
                try {
                    lcDAO.executeRawNoArgs(
                        "alter table " + lcDAO.tableName
                            + " add column " + (LocalConfig::walletId).colName + " TEXT"
                    )
                } catch (e: Exception) {
                    lwarn(
                        javaClass.name,
                        e.stackTraceToString()
                    )
                }

                try {
                    lcDAO.executeRawNoArgs(
                        "alter table " + lcDAO.tableName
                                + " add column " + (LocalConfig::teePublicKey).colName + " TEXT"
                    )
                } catch (e: Exception) {
                    lwarn(
                        javaClass.name,
                        e.stackTraceToString()
                    )
                }

                lcDAO.executeRawNoArgs(
                    "alter table " + lcDAO.tableName
                            + " add column " + (LocalConfig::teeShard).colName + " TEXT"
                )
            } catch (e: Exception) {
                lwarn(
                    javaClass.name,
                    e.stackTraceToString()
                )
            }
        }
        // This is outside the version check, so the DAO cache is cleared on every call, even when
        // oldVersion is 75 or higher.
        DaoManager.clearDaoCache()
    }
}
