/*
 * Uses DispatchOptBuildTransaction's behaviour unchanged rather than the plain Ethereum
 * dispatcher's.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchBaseBuildTransaction(override val walletApplication: WalletApplication) : DispatchOptBuildTransaction(walletApplication)
