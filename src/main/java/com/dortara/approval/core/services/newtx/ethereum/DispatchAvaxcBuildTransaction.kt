/*
 * Subclasses DispatchEthBuildTransaction with no members, so all behaviour is inherited.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchAvaxcBuildTransaction(override val walletApplication: WalletApplication) :
    DispatchEthBuildTransaction(walletApplication)
