/*
 * Implements () -> NonceFixTaskService; each invoke creates a new service bound to
 * walletApplication, never reusing one.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication
import com.dortara.common.services.NonceFixTaskService

class NonceFixTaskServiceProvider(private val walletApplication: WalletApplication) :
    () -> NonceFixTaskService {
    override fun invoke(): NonceFixTaskService {
        return NonceFixTaskService(walletApplication)
    }
}
