package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

/**
 * Represents a specialized Dispatch transaction builder for Merlin Erc20-based transactions.
 * This class handles the creation and processing of Erc20 token transactions on the Merlin network
 * with the same dispatch functionality as other Erc20 chains.
 *
 * @property walletApplication The wallet application instance used for accessing wallet functionality
 */
class DispatchMerlErc20BuildTransaction(override val walletApplication: WalletApplication) :
    DispatchErc20BuildTransaction(walletApplication)
