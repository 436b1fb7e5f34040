package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

/**
 * Represents a specialized Dispatch transaction builder for Sonic native currency transactions.
 * This class handles the creation and processing of native Sonic currency transactions
 * with the same dispatch functionality as other Ethereum-based chains.
 *
 * @property walletApplication The wallet application instance used for accessing wallet functionality
 */
class DispatchSonicBuildTransaction(override val walletApplication: WalletApplication) :
    DispatchEthBuildTransaction(walletApplication)
