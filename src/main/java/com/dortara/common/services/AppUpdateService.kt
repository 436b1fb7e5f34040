/*
 * Asks the backend RPC whether an app update exists, sending the application id and platform taken
 * from the app's environment data. It returns the update details on success and null otherwise.
 */
package com.dortara.common.services

import com.dortara.common.AbsWalletApplication
import com.dortara.common.net.ApiService
import com.dortara.common.net.CheckUpdateParams
import com.dortara.common.net.CheckUpdateResult

import kotlinx.coroutines.runBlocking

// 检查app更新
class AppUpdateService(private val absWalletApplication: AbsWalletApplication) :
    BaseService(absWalletApplication) {

    fun checkUpdate(): CheckUpdateResult? {
        val envData = absWalletApplication.dataService.envData
        val applicationId = envData.applicationId
        val platform = envData.platform
        // runBlocking holds the calling thread until the RPC completes, so the call is synchronous
        // for whoever calls checkUpdate.
        return runBlocking {
            val result = ApiService.rpc.checkUpdate(CheckUpdateParams(applicationId, platform))
            // A result whose success flag is false yields null, so callers see the same value for
            // a failed call as for empty data.
            return@runBlocking if (result.success)
                result.data
            else
                null
        }
    }
}
