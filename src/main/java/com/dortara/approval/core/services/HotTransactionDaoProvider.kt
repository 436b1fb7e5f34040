/*
 * Function-typed factory, usable wherever () -> TransactionDao is expected; every invoke
 * constructs a fresh DAO, so no instance is shared between callers.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.dao.TransactionDao

/**
 * 使用来自 hot 数据库的连接源创建 TransactionDao 实例。
 */
class HotTransactionDaoProvider(private val walletApplication: WalletApplication) :
    () -> TransactionDao {
    override fun invoke(): TransactionDao {
        return TransactionDao(walletApplication.hotDataConnectionSource)
    }
}
