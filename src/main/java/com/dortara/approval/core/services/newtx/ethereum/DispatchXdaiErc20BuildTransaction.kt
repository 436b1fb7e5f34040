/*
 * Reuses the DispatchErc20BuildTransaction handler chain unchanged for Xdai token transactions,
 * adding no handlers.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchXdaiErc20BuildTransaction(walletApplication: WalletApplication) :
    DispatchErc20BuildTransaction(walletApplication)
