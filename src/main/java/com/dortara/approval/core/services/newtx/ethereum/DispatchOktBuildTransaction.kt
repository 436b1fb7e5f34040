package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

/**
 * Specialized Dispatch transaction builder for OKT (OKX Chain) native currency transactions.
 * Handles the processing of native OKT transaction building and signing operations.
 *
 * @property walletApplication The wallet application instance used for transaction operations
 */
class DispatchOktBuildTransaction( override val walletApplication: WalletApplication) : DispatchEthBuildTransaction(walletApplication)
