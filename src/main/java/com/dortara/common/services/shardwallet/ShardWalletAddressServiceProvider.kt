/*
 * Builds a new ShardWalletAddressService from the application and the owning service on each
 * invocation, for use as a lazy initializer function.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.AbsWalletApplication

/**
 * Lazy initializer for [ShardWalletService]'s shardWalletAddressService.
 */
internal class ShardWalletAddressServiceProvider(
    private val walletApplication: AbsWalletApplication,
    private val service: ShardWalletService
) : () -> ShardWalletAddressService {
    override operator fun invoke(): ShardWalletAddressService {
        return ShardWalletAddressService(walletApplication, service)
    }
}
