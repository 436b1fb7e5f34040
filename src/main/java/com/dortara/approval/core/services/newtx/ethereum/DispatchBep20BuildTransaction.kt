/*
 * Reuses DispatchErc20BuildTransaction entirely, with no members or overrides of its own.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchBep20BuildTransaction(override val walletApplication: WalletApplication) : DispatchErc20BuildTransaction(walletApplication)
