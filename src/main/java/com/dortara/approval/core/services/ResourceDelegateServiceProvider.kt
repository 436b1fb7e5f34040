/*
 * Hands out the application's ResourceDelegateService as a function value, reading the property
 * again on every invoke.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication

/**
 * 从 WalletApplication 获取 ResourceDelegateService
 */
internal class ResourceDelegateServiceProvider(private val walletApplication: WalletApplication) : () -> ResourceDelegateService {
    override fun invoke(): ResourceDelegateService = walletApplication.resourceDelegateService
}
