package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

/**
 * Specialized Dispatch transaction builder for WyZ native currency transactions.
 * Extends the base DispatchEthBuildTransaction with WyZ-specific implementation.
 *
 * @property walletApplication The wallet application instance used for transaction operations
 */
class DispatchWyzBuildTransaction( override val walletApplication: WalletApplication) : DispatchEthBuildTransaction(walletApplication)
