/*
 * Stores nonce fix tasks for an address and a main currency in the cold-data database through
 * ORMLite, and hands them back to callers. newTask normalizes the currency, may fill in the
 * address from the fee address list, and always inserts the row with status 0. getFixedNonce
 * returns only rows with status 0, and setUsed moves matching rows to status 1, so used rows stop
 * being returned. Currency is mapped with GoCoinHelper.mapMainCurrency on every write and lookup,
 * so a token and its main chain share the same rows.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.NonceFixTask
import com.dortara.common.linfo
import com.dortara.common.toJson
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.table.TableUtils

class NonceFixTaskService(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {

    /**
     * The DAO is built on first access against the cold-data connection source, which is the same
     * source clearAll empties.
     */
    private val nonceFixTaskDao: Dao<NonceFixTask, Int> by lazy { DaoManager.createDao(walletApplication.coldDataConnectionSource, NonceFixTask::class.java) }

    fun getFixedNonce(address: String, currency: String): NonceFixTask? {
        val mainCurrency = GoCoinHelper.mapMainCurrency(currency)

        // Sorting ascending on nonce and then taking queryForFirst picks the lowest open nonce: if
        // rows with nonce 7 and 5 both have status 0, nonce 5 is returned. The result is null when
        // no row matches.
        return nonceFixTaskDao.queryBuilder()
                .orderBy(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::nonce), true)
                .where()
                .eq(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::currency), mainCurrency)
                .and()
                .eq(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::address), address)
                .and()
                .eq(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::status), 0)
                .queryForFirst()
    }

    fun newTask(task: NonceFixTask) {
        // Normalizing here makes the stored currency match what getFixedNonce and setUsed later
        // query for.
        task.currency = GoCoinHelper.mapMainCurrency(task.currency)
        if (task.address.isEmpty()) {
            // If no fee address has this currency, the method returns without storing or logging
            // anything.
            val address = walletApplication.addressService.feeAddressList
                    .firstOrNull { it.currency == task.currency } ?: return
            task.address = address.address
        }
        // The status is set to 0 whatever the caller passed, so the new row is visible to
        // getFixedNonce.
        task.status = 0
        linfo("NonceFixTaskService:","add nonceFixTask:"+task.toJson())
        nonceFixTaskDao.create(task)
        linfo(javaClass.simpleName, "创建NonceFixTask: ${task.toJson()}")
    }

    fun updateTask(task: NonceFixTask) {
        nonceFixTaskDao.update(task)
    }

    fun setUsed(nonce: Long, currency: String, address: String) {
        val mainCurrency = GoCoinHelper.mapMainCurrency(currency)
        val builder = nonceFixTaskDao.updateBuilder()
        // The update hits every row that matches currency, address and nonce, so duplicate rows
        // all become status 1. The address is used exactly as passed, without any mapping.
        builder
                .where()
                .eq(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::currency), mainCurrency)
                .and()
                .eq(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::address), address)
                .and()
                .eq(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::nonce), nonce)
        builder.updateColumnValue(ReflectUtils.getColumnName(NonceFixTask::class.java, NonceFixTask::status), 1)
        builder.update()
    }

    fun count(): Long {
        return nonceFixTaskDao.queryBuilder().countOf()
    }

    fun clearAll() {
        // Every row in the table is removed, for all currencies and addresses.
        TableUtils.clearTable(walletApplication.coldDataConnectionSource, NonceFixTask::class.java)
    }
}
