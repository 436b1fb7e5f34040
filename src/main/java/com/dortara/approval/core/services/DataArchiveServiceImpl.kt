/*
 * Provides a DataArchiveService backed by the application's hot and cold database connection
 * sources. Each source is read lazily from WalletApplication.INSTANCE on first access, so
 * constructing this service touches neither source.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.BaseService
import com.dortara.common.services.DataArchiveService
import com.j256.ormlite.support.ConnectionSource

class DataArchiveServiceImpl : BaseService(WalletApplication.INSTANCE), DataArchiveService {
    //热数据库连接源
    private val hotDataConnection: ConnectionSource by lazy { WalletApplication.INSTANCE.hotDataConnectionSource }

    //冷数据库连接源
    private val coldDataConnection: ConnectionSource by lazy { WalletApplication.INSTANCE.coldDataConnectionSource }

    override fun upgradeData() {
    }

    override fun archiveColdData(
        currency: String?,
        address: Boolean,
        receiveRecord: Boolean,
        transaction: Boolean,
        resourceDelegateRecord: Boolean
    ) {
    }

}
