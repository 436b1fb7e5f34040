/*
 * Takes the DispatchErc20BuildTransaction chain unchanged, adding and overriding nothing at all.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchArb1Erc20BuildTransaction(override val walletApplication: WalletApplication) : DispatchErc20BuildTransaction(walletApplication)
