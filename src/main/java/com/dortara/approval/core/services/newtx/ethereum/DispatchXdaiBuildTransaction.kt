/*
 * Reuses the DispatchEthBuildTransaction handler chain unchanged for native Xdai transactions,
 * adding no handlers.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchXdaiBuildTransaction(walletApplication: WalletApplication) :
    DispatchEthBuildTransaction(walletApplication)
