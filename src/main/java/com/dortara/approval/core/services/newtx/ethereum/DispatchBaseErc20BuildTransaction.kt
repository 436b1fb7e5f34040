/*
 * Extends DispatchOptErc20BuildTransaction without overrides, so it follows that class rather than
 * DispatchErc20BuildTransaction.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchBaseErc20BuildTransaction(override val walletApplication: WalletApplication) : DispatchOptErc20BuildTransaction(walletApplication)
