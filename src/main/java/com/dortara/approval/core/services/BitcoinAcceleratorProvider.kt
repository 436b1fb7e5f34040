/*
 * Implements () -> BitcoinAccelerator; each invoke builds a new accelerator for walletApplication,
 * nothing cached.
 */
package com.dortara.approval.core.services

import com.dortara.approval.core.WalletApplication

class BitcoinAcceleratorProvider(private val walletApplication: WalletApplication) :
    () -> BitcoinAccelerator {
    override fun invoke(): BitcoinAccelerator {
        return BitcoinAccelerator(walletApplication)
    }
}
