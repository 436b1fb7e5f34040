/*
 * Declares the data, log and user config services that each wallet controller implementation must
 * expose.
 */
package com.dortara.common.controllers

import com.dortara.common.services.DataService
import com.dortara.common.services.LogService
import com.dortara.common.services.UserConfigService

interface WalletController {
    val dataService: DataService
    val logService: LogService
    val userConfigService: UserConfigService

}
