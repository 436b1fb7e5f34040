/*
 * Stores and queries wallet address rows through an OrmLite DAO that is created lazily on first
 * use from the supplied connection source. Callers build filters with column-name helpers: by
 * currency, upload state, fee flag, soft-delete flag (isDeleted) and address index. They use the
 * results for paging, for upload backlogs, for index bookkeeping and for bulk deletes. Fee
 * addresses are also cached in feeAddressList, which reloads from the database when empty or when
 * its size differs from the number of configured coins. deleteOldBrc20OldAddress reads that cache
 * rather than querying directly.
 */
package com.dortara.common.db

import com.dortara.common.AbsWalletApplication
import com.dortara.common.colName
import com.dortara.common.eq
import com.dortara.common.`in`
import com.dortara.common.like
import com.dortara.common.ne
import com.dortara.common.println
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException

class AddressDao(val walletApplication: AbsWalletApplication, private val connectionSource: ConnectionSource) {


    /**
     * Built on first access, so the first reader of feeAddressList or any query method pays the
     * DAO creation cost.
     */
    private val addressDao: Dao<Address, Int> by lazy {
        DaoManager.createDao(connectionSource, Address::class.java);
    }

    /**
     * The getter locks on the DAO so concurrent readers never see the list half-cleared during a
     * reload. For example, with 3 configured coins and 2 cached rows, the next read reloads all
     * non-deleted fee rows. If the table holds fewer fee rows than configured coins, every read
     * queries again.
     */
    var feeAddressList: MutableList<Address> = ArrayList()
        get() {
            synchronized(addressDao) {
                // reload when empty or out of sync with the configured coins
                if (field.isEmpty() || GoCoinHelper.coinConfigurations.size != field.size) {
                    synchronized(addressDao) {
                        val addressList = addressDao.queryBuilder().where()
                            .eq(Address::isFee.colName, 1)
                            .and()
                            .eq(Address::isDeleted.colName, 0)
                            .query()

                        field.clear()
                        field.addAll(addressList)
                    }
                }

                return field
            }
        }

    /**
     * Each insert is attempted on its own; any exception from one row is discarded and the loop
     * moves on to the next.
     */
    fun saveAddresses(localAddressList: Iterable<Address>) {
        for (address in localAddressList) {
            try {
                addressDao.create(address)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Inserts run inside one callBatchTasks call, so an exception propagates out. The return value
     * is the size of the input, not a count of rows confirmed inserted.
     */
    fun saveAddressesBatch(localAddressList: Iterable<Address>): Int {
        println(addressDao)
        addressDao.callBatchTasks {
            localAddressList.forEach {
                addressDao.create(it)
            }
        }
        return localAddressList.count()
    }

    /**
     * Matches a row on either the address or the receiveAddress column and returns the first hit,
     * or null when nothing matches.
     */
    fun getAddressDetail(address: String?): Address? {
        return addressDao.queryBuilder().where().eq(
            ReflectUtils.getColumnName(Address::class.java, Address::address), address
        ).or().eq(ReflectUtils.getColumnName(Address::class.java, Address::receiveAddress), address)
            .queryForFirst()
    }

    /**
     * The delete targets rows whose address equals the argument, but it runs only if some row has
     * that value as its receiveAddress. It returns true only when exactly one row was removed, so
     * two rows sharing the address are both deleted and the result is false.
     */
    fun deleteAddress(address: String): Boolean {
        val deleteBuilder = addressDao.deleteBuilder()
        deleteBuilder.where().eq(
            ReflectUtils.getColumnName(Address::class.java, Address::address), address
        )

        val addressList = addressDao.queryBuilder().where().eq(
            ReflectUtils.getColumnName(Address::class.java, Address::receiveAddress), address
        ).query()

        return if (addressList.isNotEmpty()) {
            deleteBuilder.delete() == 1
        } else {
            false
        }

    }

    /**
     * Soft-deleted rows are included, since isDeleted is not filtered.
     */
    fun getAddressesByCurrency(currency: String): List<Address> {
        val builder = addressDao.queryBuilder()
        builder.where().eq(Address::currency.colName, currency)
        return builder.query()
    }

    fun getAddressesByPage(currency: String, limit: Int, pageIndex: Int): MutableList<Address> {
        val builder = addressDao.queryBuilder()

        // pageIndex is zero-based and the offset is computed in Long: limit 20, page 2 skips 40
        // rows and returns rows 40 to 59, oldest first.
        builder.limit(limit.toLong()).offset(limit.toLong() * pageIndex)
            .orderBy(Address::createTime.colName, true)
            .where().eq(Address::currency.colName, currency)

        return builder.query()
    }

    @Throws(SQLException::class)
    fun getNonUploadAddress(limit: Int = 100, currencyList: List<String>): MutableList<Address> {
        val builder = addressDao.queryBuilder()
            .orderBy(Address::createTime.colName, true).limit(limit.toLong()).where()

        builder.eq(Address::class.java, Address::uploadStatus, 0)

        if (currencyList.isNotEmpty()) {
            builder.and().`in`(Address::class.java, Address::currency, currencyList)
        }

        // Adds the not-yet-uploaded group: uploadLog "0", a null uploadTime, or an empty
        // uploadLog, combined with the uploadStatus condition.
        builder.and(
            builder.and().eq(Address::class.java, Address::uploadStatus, 0),
                builder.eq(Address::class.java, Address::uploadLog, "0").or().isNull(
                    ReflectUtils.getColumnName(
                        Address::class.java, Address::uploadTime
                    )
                ).or().eq(Address::class.java, Address::uploadLog, ""
            )
        )
        return builder.query()
    }

    @Throws(SQLException::class)
    fun getNonUploadAddressCount(mutableList: List<String> = ArrayList()): Long {
        val builder = addressDao.queryBuilder().where()

        builder.eq(Address::class.java, Address::uploadStatus, 0)

        if (mutableList.isNotEmpty()) {
            builder.and().`in`(Address::class.java, Address::currency, mutableList)
        }

        builder.and(
            builder.and().eq(Address::class.java, Address::uploadStatus, 0),
                builder.eq(Address::class.java, Address::uploadLog, "0").or().isNull(
                    ReflectUtils.getColumnName(
                        Address::class.java, Address::uploadTime
                    )
                ).or().eq(Address::class.java, Address::uploadLog, ""
            )
        )
        return builder.countOf()
    }


    @Throws(SQLException::class)
    fun getNormalAddress(
        currency: String?, status: Int?, addressKeyword: String?, limit: Long, pageIndex: Long, pageNumber: Long
    ): MutableList<Address> {
        // The offset is pageIndex times pageNumber, while limit sets the page length separately.
        // For example, pageIndex 2 and pageNumber 20 skip 40 rows. Rows are ordered by createTime
        // ascending, with newer updateTime first among equal createTime.
        val builder = addressDao.queryBuilder()
            .offset(pageIndex * pageNumber)
            .limit(limit)
            .orderBy(ReflectUtils.getColumnName(Address::class.java, Address::createTime), true)
            .orderBy(ReflectUtils.getColumnName(Address::class.java, Address::updateTime), false).where()
        builder.eq(Address::class.java, Address::isDeleted, 0)
        if (!currency.isNullOrEmpty()) {
            builder.and().eq(Address::class.java, Address::currency, currency)
        }
        if (!addressKeyword.isNullOrEmpty()) {
            // Substring match on the address column only; receiveAddress is not searched.
            builder.and().like(Address::class.java, Address::address, "%$addressKeyword%")
        }

        // status 1 selects rows not yet uploaded, 2 selects rows with an upload attempt recorded,
        // and 3 selects status column 1. Null or any other value adds no status filter.
        if (status == 1) {
            builder.and(
                builder.and().eq(Address::class.java, Address::uploadStatus, 0),
                    builder.eq(Address::class.java, Address::uploadLog, "0").or().isNull(
                        ReflectUtils.getColumnName(
                            Address::class.java, Address::uploadTime
                        )
                    ).or().eq(Address::class.java, Address::uploadLog, ""
                )
            )
        }

        if (status == 2) {
                // Upload attempted but not marked done: uploadStatus still 0, uploadTime set, and
                // uploadLog other than "0".
                builder.and().eq(Address::class.java, Address::uploadStatus, 0).and().isNotNull(
                    ReflectUtils.getColumnName(
                        Address::class.java, Address::uploadTime
                    )
                ).and().ne(Address::class.java, Address::uploadLog, "0"
            )
        }

        if (status == 3) {
            builder.and().eq(Address::class.java, Address::status, 1)
        }

        return builder.query()
    }


    /**
     * Each object is updated by its id inside one batch call; an exception stops the remaining
     * updates.
     */
    fun updateAddresses(vararg addresses: Address) {
        addressDao.callBatchTasks {
            addresses.forEach {
                addressDao.update(it)
            }
        }
    }

    @Throws(SQLException::class)
    fun updateAddressIfExist(address: Address) {
        addressDao.queryBuilder().where().eq(Address::address.colName, address.address).queryForFirst()?.let {
            it.status = address.status
            it.uploadLog = address.uploadLog
            it.updateTime = System.currentTimeMillis().toString()

            addressDao.update(it)
        }
    }

    fun getAddressesIn(addressList: List<String>, type: Int? = null): List<Address> {
        // A row matches when either its address or its receiveAddress is in the list; the optional
        // type condition is appended after that OR pair.
        val where =
            addressDao.queryBuilder().where().`in`(Address::address.colName, addressList).or().`in`(Address::receiveAddress.colName, addressList)
        type?.apply {
            where.and().eq(Address::type.colName, type)
        }

        return where.query()
    }

    @Throws(SQLException::class)
    fun getColdAddressData(currency: String?): MutableList<Address> {
        // Capped at 1000 non-deleted fee rows, optionally limited to one currency.
        val builder = addressDao.queryBuilder().limit(1000)
        val where = builder.where().eq(Address::isFee.colName, 1).and().eq(Address::isDeleted.colName, 0)

        if (!currency.isNullOrEmpty()) {
            where.and().eq(Address::currency.colName, currency)
        }

        return builder.query()
    }

    /**
     * Removes every row of the currency, including soft-deleted ones and fee rows.
     */
    fun deleteAddressByCurrency(currency: String) {
        val builder = addressDao.deleteBuilder()
        builder.where().eq(Address::currency.colName, currency)
        builder.delete()
    }

    @Throws(Exception::class)
    fun deleteAddresses(addressList: List<Address>) {
        addressDao.callBatchTasks {
            addressList.forEach {
                addressDao.delete(it)
            }
        }
    }

    @Throws(SQLException::class)
    fun deleteAddressSmallerThanIndex(currency: String, index: Long): Int {
        val builder = addressDao.deleteBuilder()
        builder.where().eq(Address::currency.colName, currency).and().le(Address::addressIndex.colName, index).and()
            .eq(Address::isDeleted.colName, 0)

        return builder.delete()
    }


    @Throws(SQLException::class)
    fun deleteAllFeeAddresses(): Int {
        val builder = addressDao.deleteBuilder()
        builder.where().eq(Address::isFee.colName, 1)

        return builder.delete()
    }


    @Throws(SQLException::class)
    fun deleteAddressIn(addressList: List<String>): Int {
        val builder = addressDao.deleteBuilder()
        builder.where().`in`(Address::address.colName, addressList)

        return builder.delete()
    }

    @Throws(SQLException::class)
    fun getLargestIndex(currency: String): Long? {
        return addressDao.queryBuilder().orderBy(Address::addressIndex.colName, false).where().eq(
            Address::currency.colName, currency
        ).and().eq(Address::isDeleted.colName, 0).queryForFirst()?.addressIndex
    }

    @Throws(SQLException::class)
    fun getAddressPool(
        currency: String,
        sequence: Int? = null,
        receiveAddress: String,
        createStartTime: Long = 0,
        createEndTime: Long = System.currentTimeMillis(),
        limit: Int,
        pageIndex: Int
    ): List<Address> {
        // Same zero-based paging as getAddressesByPage. The sort column depends on whether the
        // local config reports a legacy wallet, and both orders are ascending.
        val builder = addressDao.queryBuilder().limit(limit.toLong()).offset(limit.toLong() * pageIndex)

        if (walletApplication.localConfigService.isLegacyWallet) {
            builder.orderBy(Address::createTime.colName, true)
        } else {
            builder.orderBy(Address::updateTime.colName, true)
        }

        // The createTime range is inclusive at both ends and defaults to everything up to the
        // current time.
        val where = builder.where()
        where.ge(Address::createTime.colName, createStartTime)
            .and().le(Address::createTime.colName, createEndTime)
            .and().eq(Address::currency.colName, currency)
            .and().eq(Address::isDeleted.colName, 0)
        sequence?.apply {
            where.and().eq(Address::sequence.colName, sequence)
        }

        // An empty receiveAddress means no receive-address filter.
        if (receiveAddress.isNotEmpty()) {
            where.and().eq(Address::receiveAddress.colName, receiveAddress)
        }

        return builder.query()
    }


    @Throws(SQLException::class)
    fun getAddressLargerThanIndex(currency: String, minIndex: Long): List<Address> {
        return addressDao.queryBuilder().where().eq(Address::currency.colName, currency).and()
            .ge(Address::addressIndex.colName, minIndex).query()
    }

    @Throws(SQLException::class)
    fun getFeeAddress(currency: String, index: Long? = null): Address? {
        val builder = addressDao.queryBuilder()
        val where = builder.where().eq(Address::currency.colName, currency).and().eq(Address::isFee.colName, 1)

        index?.apply {
            where.and().eq(Address::addressIndex.colName, index)
        }

        return builder.queryForFirst()
    }

    @Throws(SQLException::class)
    fun hasSubmittedAddress(currency: String): Boolean {
        val builder = addressDao.queryBuilder()

        builder.where().eq(Address::currency.colName, currency).and().eq(Address::isDeleted.colName, 0).and()
            .eq(Address::isFee.colName, 1)

        return builder.queryForFirst() != null
    }

    fun deleteOldBrc20OldAddress() {
        // testnet addresses start with tb1, mainnet with bc1
        val prefix = if (walletApplication.isDebug) "tb1" else "bc1"
        // Reads the cached fee list, which may trigger a reload, so only fee rows are candidates.
        // Removed rows stay in the cache until its next reload.
        val needDeleteAddressList = feeAddressList.filter {
            it.currency == "BRC20" && !it.address.startsWith(prefix)
        }

        addressDao.delete(needDeleteAddressList)
    }

}
