/*
 * Provides query, insert, update and delete operations on the transaction build record table
 * through one ORMLite Dao, created lazily from the injected connection source. Each method builds
 * its own QueryBuilder, UpdateBuilder or DeleteBuilder on that shared Dao and runs it at once. The
 * filters combine status codes, source address, currency, record id, business id and flag. Some
 * filters expand a currency into a token list through GoCoinHelper.getTokenCoin, and the nonce
 * lookup changes its SQL cast to suit the database type. No state is kept between calls apart from
 * the Dao.
 */
package com.dortara.approval.core.db.dao

import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.common.colName
import com.dortara.common.db.Transaction
import com.dortara.common.eq
import com.dortara.common.`in`
import com.dortara.common.linfo
import com.dortara.common.serverTime
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.db.BaseSqliteDatabaseType
import com.j256.ormlite.stmt.Where
import com.j256.ormlite.support.ConnectionSource

class TransactionDao(private val connectionSource: ConnectionSource) {

    /**
     * The Dao is created on first use rather than at construction, so building a TransactionDao
     * does not touch the database. Kotlin's default synchronized lazy means concurrent first calls
     * share a single instance.
     */
    private val transactionRecordDao: Dao<TransactionBuildRecord, Int> by lazy {
        DaoManager.createDao(
            connectionSource,
            TransactionBuildRecord::class.java
        )
    }

    /**
     * Returns at most `limit` status 2 records whose createTime is at or before now minus timeout.
     * The default timeout is 12 hours, or 43,200,000 ms. No order is set, so the database decides
     * which rows fill the limit.
     */
    fun getTimeoutTransactions(timeout: Long = 12 * 60 * 60 * 1000L,limit: Long = 30L) : MutableList<TransactionBuildRecord> {
        // serverTime() and createTime must use the same millisecond unit as timeout for this
        // cutoff to mean anything.
        val maxCreateTime = serverTime() - timeout
        return transactionRecordDao.queryBuilder().limit(limit)
            .where()
            .le(TransactionBuildRecord::createTime.colName, maxCreateTime)
            .and().eq(TransactionBuildRecord::status.colName,2).query()
    }

    /**
     * Uses the same cutoff and status 2 filter, restricted to one currency and with no row limit.
     * The default timeout is 10 minutes, or 600,000 ms.
     */
    fun getTimeoutTransactions(currency:String, timeout: Long = 1 * 10 * 60 * 1000): MutableList<TransactionBuildRecord> {
        val maxCreateTime = serverTime() - timeout
        return transactionRecordDao.queryBuilder().where()
            .le(TransactionBuildRecord::createTime.colName, maxCreateTime).and()
            .eq(TransactionBuildRecord::status.colName,2).and()
            .eq(TransactionBuildRecord::currency.colName, currency).query()
    }

    /**
     * Inserts all given records inside callBatchTasks so ORMLite runs the creates as a single
     * batch task. An empty vararg writes nothing.
     */
    fun createNewTransactionBatch(vararg transactions: TransactionBuildRecord) {
        transactionRecordDao.callBatchTasks {
            for (transaction in transactions) {
                transactionRecordDao.create(transaction)
            }
        }
    }

    /**
     * Several rows can share a hash, so every match is returned as a list rather than as a single
     * record.
     */
    fun getTransactionByHash(hash: String): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().where()
            .eq(TransactionBuildRecord::hash.colName, hash)
            .query()
    }

    /**
     * Orders by status descending, so rows with the highest status code come first.
     */
    fun getTransactionsByRecordId(recordId: String): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::status.colName, false).where()
            .eq(TransactionBuildRecord::recordId.colName, recordId)
            .query()
    }

    /**
     * Sorts by createTime descending and takes the first row, giving the newest non-accelerated
     * record for the business id. Returns null when no row matches.
     */
    fun getLatestTransactionByBId(businessId: String): TransactionBuildRecord? {
        return transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::createTime.colName, false).where()
            .eq(TransactionBuildRecord::businessId.colName, businessId).and().eq(TransactionBuildRecord::accelerate.colName, false)
            .queryForFirst()
    }

    /**
     * Returns non-accelerated records for any of the given record ids, newest first. The
     * accelerate column name is resolved from Transaction, while the other columns come from
     * TransactionBuildRecord.
     */
    fun getTransactionsByRecordIds(recordIds: Collection<String>): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::createTime.colName, false).where()
            .`in`(TransactionBuildRecord::recordId.colName, recordIds).and().eq(Transaction::accelerate.colName, false).query()
    }

    /**
     * Same filter as getTransactionsByRecordIds, further limited to status 0 rows.
     */
    fun getWaitingBuildTransactionByRecordIds(recordIds: Collection<String>):MutableList<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::createTime.colName, false).where()
            .`in`(TransactionBuildRecord::recordId.colName, recordIds)
            .and()
            .eq(Transaction::accelerate.colName,false)
            .and()
            .eq(TransactionBuildRecord::status.colName, 0)
            .query()
    }


    /**
     * Unlike getLatestTransactionByBId, this keeps accelerated rows and returns all of them,
     * newest first.
     */
    fun getLatestAllTransactionByBId(businessId: String): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::createTime.colName, false).where()
            .eq(TransactionBuildRecord::businessId.colName, businessId).query()
    }

    /**
     * Matches status 1 or 2 rows from the address whose currency is in the token list for the
     * currency. If getTokenCoin returns null, an Exception is thrown before any query runs.
     */
    fun getUncheckedTransactions(currency: String, address: String): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().where()
            .`in`(
                ReflectUtils.getColumnName(Transaction::class.java, Transaction::status),
                1,
                2
            )
            .and()
            .eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::sourceAddress), address)
            .and()
            .`in`(TransactionBuildRecord::currency.colName, GoCoinHelper.getTokenCoin(currency) ?: throw Exception("获取token list失败"))
            .query()
    }

    /**
     * Variant that compares currency directly, with no token expansion, and also requires the flag
     * to match.
     */
    fun getUncheckedTransactions(currency: String, address: String, flag: String): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().where()
            .`in`(TransactionBuildRecord::status.colName, 1, 2)
            .and().eq(TransactionBuildRecord::sourceAddress.colName, address)
            .and().eq(TransactionBuildRecord::currency.colName, currency)
            .and().eq(TransactionBuildRecord::flag.colName, flag)
            .query()
    }

    fun getUncheckedTransactionsAllChain(currency: String, address: String?): MutableList<TransactionBuildRecord> {
        val queryBuilder = transactionRecordDao.queryBuilder()
        // The Where returned by queryBuilder.where() stays attached to queryBuilder, so the
        // conditional and() below extends the same clause that queryBuilder.query() executes.
        val query = queryBuilder.where().`in`(
            TransactionBuildRecord::status.colName,
            1,
            2
        ).and()
            .`in`(TransactionBuildRecord::currency.colName, GoCoinHelper.getTokenCoin(currency))
        // A null address adds no address condition, so rows from every source address match.
        address?.let {
            query.and().eq(TransactionBuildRecord::sourceAddress.colName, address)
        }
        return queryBuilder.query()
    }

    /**
     * 查询地址下 nonce（extra_data）最大的交易
     * @param address 交易地址
     * @param recordId accelerate 为 true 时只查该记录，否则排除该记录
     */
    fun getLatestNonceTransaction(address: String, currencyList: List<String>, recordId: String, accelerate:Boolean = false): TransactionBuildRecord? {
        val nonceType = if (connectionSource.databaseType is BaseSqliteDatabaseType) "INTEGER" else "SIGNED"
        // Only extra_data is selected, so other fields of the result (apart from any id ORMLite
        // adds) are not loaded. The raw ORDER BY literally names extra_data, so it must match
        // extraData's column name. The numeric cast ranks "10" above "9", the reverse of a text
        // sort.
        val queryBuilder = transactionRecordDao.queryBuilder().selectColumns(TransactionBuildRecord::extraData.colName)
            // SQLite 使用 INTEGER，其他数据库使用 SIGNED
            .orderByRaw("CAST(extra_data AS $nonceType) DESC")
        // Only statuses 4, 3, 1 and 2 count toward the highest nonce, so status 0 rows are
        // ignored.
        val where: Where<TransactionBuildRecord, Int> = queryBuilder.where()
            .eq(TransactionBuildRecord::sourceAddress.colName, address).and()
            .`in`(
                TransactionBuildRecord::status.colName,
                4,
                3,
                1,
                2
            ).and()
            .`in`(TransactionBuildRecord::currency.colName, currencyList)
        if (accelerate) {
            where.and()
                .eq(TransactionBuildRecord::recordId.colName, recordId)
        } else {
            where.and()
                .ne(TransactionBuildRecord::recordId.colName, recordId)
        }
        // prepareStatementString renders the builder's current state, so this log shows exactly
        // the SQL that queryForFirst runs next.
        linfo(javaClass.simpleName, "Nonce:sql=${queryBuilder.prepareStatementString()}")
        // Returns the row with the highest numeric nonce, or null when no row matches.
        return queryBuilder.queryForFirst()
    }

    /**
     * 查询未完成的质押交易
     */
    fun getUncompleteEosStakeTransaction(): List<TransactionBuildRecord> {
        // Column names are resolved with ReflectUtils from the Transaction class. A row matches
        // when status is 0 or 1 and refundStatus is 10 or 11.
        return transactionRecordDao.queryBuilder().where()
            .`in`(ReflectUtils.getColumnName(Transaction::class.java, Transaction::status), 0, 1)
            .and().`in`(ReflectUtils.getColumnName(Transaction::class.java, Transaction::refundStatus), 11, 10)
            .query()
    }


    /**
     * Copies the primitive IntArray into a List<Int>, because passing the array directly to in()
     * would bind it as one object rather than as separate values.
     */
    fun getTxBystatus(sourceAddress:String, vararg status: Int):MutableList<TransactionBuildRecord>{
        val l:MutableList<Int> = ArrayList()
        l.addAll(status.toList())
        return transactionRecordDao.queryBuilder().where().eq(TransactionBuildRecord::sourceAddress.colName,sourceAddress).and().`in`(TransactionBuildRecord::status.colName,l).query()
    }

    fun createTransaction(record: TransactionBuildRecord) {
        transactionRecordDao.create(record)
    }

    /**
     * Sets status to 5 on every row with this record id. Returns the number of rows updated, which
     * is 0 when none match.
     */
    fun cancelTransactionByRecordId(record: String): Int {
        val updateT = transactionRecordDao.updateBuilder()
        updateT.where().eq(TransactionBuildRecord::recordId.colName, record)
        updateT.updateColumnValue(TransactionBuildRecord::status.colName, 5)
        return updateT.update()
    }

    /**
     * Each element is cast to TransactionBuildRecord, so any other Transaction subtype throws
     * ClassCastException inside the batch. Each update matches its row by id.
     */
    fun updateTransactionBatch(vararg transactions: Transaction) {
        transactionRecordDao.callBatchTasks {
            for (tran in transactions) {
                transactionRecordDao.update(tran as TransactionBuildRecord)
            }
        }
    }

    /**
     * 更新Build状态
     * @param businessId 业务ID
     * @param status 最终状态
     * @param accelerate 是否加速?
     */
    fun updateTxStatusByBId(businessId: String, status: Int, accelerate: Boolean): Int {
        // Only rows whose accelerate value equals the argument are updated, so accelerated and
        // normal rows of one business id change separately. Returns the count of updated rows.
        val updateB = transactionRecordDao.updateBuilder()
        updateB.where().eq(ReflectUtils.getColumnName(TransactionBuildRecord::class.java, TransactionBuildRecord::businessId), businessId)
            .and().eq(TransactionBuildRecord::accelerate.colName, accelerate)
        updateB.updateColumnValue(ReflectUtils.getColumnName(Transaction::class.java, Transaction::status), status)
        return updateB.update()
    }


    /**
     * Uses exact currency values from the list, with no token expansion. Statuses come from the
     * caller.
     */
    fun getTransactionsByStatus(address: String, currencyList: List<String>, statuses: List<Int>): MutableList<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder().where()
            .eq(TransactionBuildRecord::sourceAddress.colName, address).and()
            .`in`(TransactionBuildRecord::status.colName, statuses).and()
            .`in`(TransactionBuildRecord::currency.colName, currencyList)
            .query()
    }

    /**
     * Offset is pageIndex times pageSize, so pageIndex 2 with pageSize 20 skips 40 rows. When
     * pageSize is null, the offset becomes 0 and no limit is set, so every match is returned
     * whatever pageIndex is. Rows are sorted by id descending.
     */
    fun getTransactionHistory(address: String, flag:String? = null,pageIndex:Int = 0, pageSize: Int? = null, type: Int = 0,vararg status: Int):MutableList<TransactionBuildRecord>{
        val query = transactionRecordDao.queryBuilder().offset(pageIndex.toLong() * (pageSize?:0)).orderBy(TransactionBuildRecord::id.colName, false).orderBy(ReflectUtils.getColumnName(Transaction::class.java, Transaction::id),false)
        pageSize?.let {
            query.limit(it.toLong())
        }
        val where = query.where()
        where.eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::sourceAddress), address).and().eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::type),type)
        // An empty flag is treated like null, so no flag condition is added.
        flag?.let {
            if (flag.isNotEmpty()){
                where.and().eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::flag), flag)
            }
        }
        // An empty status vararg adds no status condition, so every status matches.
        status.let {
            if (status.isNotEmpty()){
                where.and().`in`(ReflectUtils.getColumnName(Transaction::class.java, Transaction::status), status.toList())
            }
        }
        return query.query()
    }

    /**
     * Loads status 0 rows for the currency, sorted by priority descending and then id ascending,
     * and moves accelerated rows to the front. Those are re-sorted by id descending, and only the
     * first one per recordId is kept. For example, accelerated ids 7 and 9 under one recordId plus
     * a normal id 3 give [9, 3].
     */
    fun getWaitingBuildTransactions(currency: String): MutableList<TransactionBuildRecord> {
        val buildingRecords=transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::priority.colName, false).orderBy(TransactionBuildRecord::id.colName, true)
            .where()
            .eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::currency), currency).and()
            .eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::status), 0)
            .query()
        var acceleratingRecordList =ArrayList<TransactionBuildRecord>()
        buildingRecords.forEach {
            if (it.accelerate){
                acceleratingRecordList.add(it)
            }
        }
        // The removed elements are the very instances taken from this list, so the non-accelerated
        // rows stay behind in their priority and id order.
        buildingRecords.removeAll(acceleratingRecordList)
        val result = acceleratingRecordList.sortedByDescending { it.id }.toMutableList()
        // 每个 recordId 只保留第一条加速交易
        val set:HashSet<String> = hashSetOf()
        val concatRecordIds = mutableListOf<TransactionBuildRecord>()
        for (r in result){
            // set.add returns false once a recordId has been seen, which drops its later, lower-id
            // accelerated rows.
            if (set.add(r.recordId)){
                concatRecordIds.add(r)
            }
        }
        concatRecordIds.addAll(buildingRecords)
        return concatRecordIds
    }

    /**
     * Only the first `limit` ids in iteration order are queried, so 50 ids with the default limit
     * of 20 check just 20 of them.
     */
    fun getWaitingBuildTransactions(currency: String, recordIds: Collection<String>, limit: Int = 20): List<TransactionBuildRecord> {
        return transactionRecordDao.queryBuilder()
            .where().`in`(TransactionBuildRecord::recordId.colName, recordIds.take(limit))
            .and().eq(TransactionBuildRecord::status.colName, 0)
            .query()
    }

    /**
     * 读取待广播交易
     */
    fun getWaitingBroadcastTransactions(currencies:List<String>): List<TransactionBuildRecord> {
        // Returns status 1 rows ordered by createTime descending, with ties broken by ascending
        // id. An empty currencies list adds no currency condition, so every currency matches.
        val query = transactionRecordDao.queryBuilder()
            .orderBy(ReflectUtils.getColumnName(Transaction::class.java, Transaction::createTime), false)
            .orderBy(ReflectUtils.getColumnName(Transaction::class.java, Transaction::id), true) // 升序排
        val where = query.where().eq(ReflectUtils.getColumnName(Transaction::class.java, Transaction::status), 1)
        if (currencies.isNotEmpty()){
            where.and().`in`(TransactionBuildRecord::currency.colName, currencies)
        }
        return query.query()
    }


    /**
     * 获取地址最近已确认的交易记录
     */
    fun getAddressRecentConfirmedTransactions(sourceAddress:String,currency: String, limit: Long = 50L): List<TransactionBuildRecord> {
        // Returns status 3 rows of the address within the token list, highest nonce first, capped
        // at limit.
        return transactionRecordDao.queryBuilder().orderBy(TransactionBuildRecord::nonce.colName, false)
            .limit(limit).where()
            .eq(TransactionBuildRecord::sourceAddress.colName,sourceAddress).and()
            .eq(TransactionBuildRecord::status.colName, 3).and()
            .`in`(TransactionBuildRecord::currency.colName, GoCoinHelper.getTokenCoin(currency))
            .query()
    }

    /**
     * 将地址下该币种状态为 1 且 flag 为 "8" 的交易重置为状态 0
     */
    fun resetBuildRecordData(address: String, currency: String) {
        val updateBuilder = transactionRecordDao.updateBuilder()
        // When getTokenCoin yields null, the plain currency becomes the IN value, so the reset
        // still applies to that one currency.
        val tokensCurrency = GoCoinHelper.getTokenCoin(currency) ?: currency
        updateBuilder.where()
            .eq(Transaction::class.java, Transaction::sourceAddress, address).and()
            .`in`(Transaction::class.java, Transaction::currency, tokensCurrency).and()
            .eq(Transaction::class.java, Transaction::status, 1).and()
            .eq(Transaction::class.java, Transaction::flag, "8")
        updateBuilder.updateColumnValue(TransactionBuildRecord::status.colName, 0)
        // The count of reset rows is not returned to the caller.
        updateBuilder.update()
    }

    fun deleteTx(transaction: TransactionBuildRecord) {
        transactionRecordDao.delete(transaction)
    }

    fun overrideTxFeeLimit(recordId: String) {
        val builder = transactionRecordDao.updateBuilder()
        // Only rows still at status 0 get feeLimitOverride set.
        builder.updateColumnValue(TransactionBuildRecord::feeLimitOverride.colName, 1).where()
            .eq(TransactionBuildRecord::recordId.colName, recordId)
            .and()
            .eq(TransactionBuildRecord::status.colName, 0)
        builder.update()
    }

    /**
     * Deletes every row of exactly this currency, with no token expansion. Returns how many rows
     * were deleted.
     */
    fun deleteAllRecordsByCurrency(currency: String): Int {
        val builder = transactionRecordDao.deleteBuilder()
        builder.where().eq(TransactionBuildRecord::currency.colName,currency)
        return builder.delete()
    }

    /**
     * 检查本地是否存在待提交的创建交易
     */
    fun hasLocalCreateSplAccountTx(accountOwner: String, flag:String): Boolean {
        // limit(1) is enough because only existence matters. Returns true when any status 1 or 2
        // row matches the owner and flag.
        return transactionRecordDao.queryBuilder().limit(1).where().`in`(TransactionBuildRecord::status.colName,2,1).and()
            .eq(TransactionBuildRecord::sourceAddress.colName,accountOwner).and()
            .eq(TransactionBuildRecord::flag.colName,flag).query().isNotEmpty()
    }


    fun filterByCurrency(delegatedRecordId: List<String>, currency: String): List<String> {
        val result = ArrayList<TransactionBuildRecord>()
        // Queries ids in chunks of 20 to keep each IN list bounded, so 45 ids run three queries of
        // 20, 20 and 5.
        for (chunks in delegatedRecordId.chunked(20)) {
            val chunkResult = transactionRecordDao.queryBuilder().where()
                .`in`(TransactionBuildRecord::recordId.colName,chunks).and()
                .eq(TransactionBuildRecord::currency.colName,currency)
                .query()
            result.addAll(chunkResult)
        }
        // Yields one entry per matching row in chunk order, so an id with several rows in this
        // currency appears several times.
        return result.map { it.recordId }
    }


    /**
     * 获取状态为 0 或 1 的交易的 currency（去重）
     */
    fun getUnFinishedCurrencies(): List<String> {
        // Selects only the currency column, de-duplicated across status 0 and 1 rows. The !!
        // throws NullPointerException if any of those rows has a null currency.
        return transactionRecordDao.queryBuilder()
            .selectColumns(TransactionBuildRecord::currency.colName)
            .distinct().where()
            .`in`(
                TransactionBuildRecord::status.colName,
                0, 1
            ).query()
            .map { it.currency!! }
    }

}
