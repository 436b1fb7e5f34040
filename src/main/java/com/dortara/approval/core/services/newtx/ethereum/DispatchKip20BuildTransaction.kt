/*
 * Takes the token dispatch handler chain unchanged and adds nothing of its own.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchKip20BuildTransaction(
    override val walletApplication: WalletApplication
) : DispatchErc20BuildTransaction(walletApplication)
