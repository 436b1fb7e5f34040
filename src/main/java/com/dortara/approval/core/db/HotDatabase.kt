/*
 * Builds the hot database from the cold one. It runs ColdDatabase's setup, then copies every
 * listed cold table into the hot database, but only when cold LocalConfig has rows and hot
 * LocalConfig has none. onInit and fixHotDbInit run this same check, and both hand off to
 * upgradeDatabase. The copy runs on a background coroutine, so neither caller waits for it. Each
 * table is moved by copyAllData, which empties the hot table and then inserts every cold row.
 */
package com.dortara.approval.core.db

import com.dortara.approval.core.WalletApplication
import com.dortara.common.db.Address
import com.dortara.common.db.KeyValueData
import com.dortara.common.db.LocalConfig
import com.dortara.common.db.NonceFixTask
import com.dortara.common.db.Unspend
import com.dortara.common.linfo
import com.dortara.common.utils.CoroutineUtils
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HotDatabase : ColdDatabase() {

    /**
     * For example, a cold database with 3 config rows and a hot one with 0 triggers the copy. If
     * the hot database already has 1 config row, the copy is skipped.
     */
    override fun onInit(connectionSource: ConnectionSource) {
        super.onInit(connectionSource)
        val localConfigDao = DaoManager.createDao(connectionSource, LocalConfig::class.java)
        val localConfigColdDao =
            DaoManager.createDao(WalletApplication.INSTANCE.coldDataConnectionSource, LocalConfig::class.java)
        val localConfigColdList: List<LocalConfig> = localConfigColdDao.queryForAll()
        if (localConfigColdList.isNotEmpty() && localConfigDao.queryForAll().isEmpty()) {
            upgradeDatabase(connectionSource)
        }
    }


    private fun upgradeDatabase(connectionSource: ConnectionSource) {
        // The copy runs on a new coroutine on DISPATCHER_OTHER_IO, so onInit returns before any
        // table has been copied.
        CoroutineScope(CoroutineUtils.DISPATCHER_OTHER_IO).launch {
            val dataService = WalletApplication.INSTANCE.dataService
            // dataService.upgradeDatabase gets rising values from 0 to 100, one before the first
            // copy and one after each table.
            dataService.upgradeDatabase(0)
            copyAllData(Address::class.java)
            dataService.upgradeDatabase(15)
            copyAllData(TransactionBuildRecord::class.java)
            dataService.upgradeDatabase(30)
            copyAllData(KeyValueData::class.java)
            dataService.upgradeDatabase(45)
            copyAllData(NonceFixTask::class.java)
            dataService.upgradeDatabase(60)
            copyAllData(LocalPublicKey::class.java)
            dataService.upgradeDatabase(75)
            copyAllData(Unspend::class.java)
            dataService.upgradeDatabase(90)
            copyAllData(LocalWithdrawRecord::class.java)
            dataService.upgradeDatabase(95)
            // LocalConfig is copied last. So the hot LocalConfig table stays empty until every
            // other table is copied, and a run that stopped earlier meets the trigger condition
            // again on a later init.
            copyAllData(LocalConfig::class.java)
            dataService.upgradeDatabase(100)
        }

    }

    private fun <T> copyAllData(clazz: Class<T>) {
        linfo("UpgradeData", clazz.name)
        val coldSource = WalletApplication.INSTANCE.coldDataConnectionSource
        val hotSource = WalletApplication.INSTANCE.hotDataConnectionSource
        // Clearing the hot table first means a repeated run replaces its rows instead of adding
        // duplicates.
        TableUtils.clearTable(hotSource, clazz)
        val coldTableDao = DaoManager.createDao(coldSource, clazz)
        val hotTableDao = DaoManager.createDao(hotSource, clazz)
        // Every cold row is read into memory and inserted with a single create call.
        hotTableDao.create(coldTableDao.queryForAll())
    }


    /**
     * Makes the same cold-versus-hot LocalConfig check as onInit, but without running super.onInit
     * first.
     */
    override fun fixHotDbInit(connectionSource: ConnectionSource) {
        val localConfigDao = DaoManager.createDao(connectionSource, LocalConfig::class.java)
        val localConfigColdDao =
            DaoManager.createDao(WalletApplication.INSTANCE.coldDataConnectionSource, LocalConfig::class.java)
        val localConfigColdList: List<LocalConfig> = localConfigColdDao.queryForAll()
        if (localConfigColdList.isNotEmpty() && localConfigDao.queryForAll().isEmpty()) {
            upgradeDatabase(connectionSource)
        }
    }
}
