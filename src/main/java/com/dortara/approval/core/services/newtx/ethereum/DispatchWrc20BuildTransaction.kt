package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

/**
 * Specialized Dispatch transaction builder for WRC-20 token transactions.
 * This class reuses the transaction building of the base DispatchErc20BuildTransaction.
 *
 * @property walletApplication The wallet application instance used for transaction operations
 */
class DispatchWrc20BuildTransaction(override val walletApplication: WalletApplication) : DispatchErc20BuildTransaction(walletApplication)
