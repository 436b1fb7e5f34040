/*
 * Inherits everything from DispatchOptErc20BuildTransaction without overriding any of its
 * behaviour.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchMatchErc20BuildTransaction(override val walletApplication: WalletApplication) :
    DispatchOptErc20BuildTransaction(walletApplication)
