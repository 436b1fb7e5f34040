/*
 * Takes the native-coin dispatch handler chain unchanged and overrides nothing.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchMaticBuildTransaction(
    override val walletApplication: WalletApplication
) : DispatchEthBuildTransaction(walletApplication)
