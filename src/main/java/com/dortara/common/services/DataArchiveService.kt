/*
 * Declares archiving of cold data, with each record kind switched on by default, and a data
 * upgrade.
 */
package com.dortara.common.services

interface DataArchiveService {

      fun archiveColdData(
        currency: String? = null,
        address: Boolean = true,
        receiveRecord: Boolean = true,
        transaction: Boolean = true,
        resourceDelegateRecord: Boolean = true
    )

       fun upgradeData()

}
