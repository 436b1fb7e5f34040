/*
 * Inherits everything from DispatchOptBuildTransaction and overrides none of its behaviour.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchMatchBuildTransaction(
    override val walletApplication: WalletApplication
) : DispatchOptBuildTransaction(walletApplication)
