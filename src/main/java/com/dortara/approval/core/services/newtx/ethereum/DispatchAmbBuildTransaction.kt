/*
 * Subclasses DispatchEthBuildTransaction; its empty body keeps all inherited behaviour unchanged.
 */
package com.dortara.approval.core.services.newtx.ethereum

import com.dortara.approval.core.WalletApplication

class DispatchAmbBuildTransaction(override val walletApplication: WalletApplication) : DispatchEthBuildTransaction(walletApplication) {

}
