/*
 * Reuses the native-coin dispatch handler chain unchanged; the empty body adds nothing.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchEtcBuildTransaction(
    override val walletApplication: WalletApplication
) : DispatchEthBuildTransaction(walletApplication) {
}
