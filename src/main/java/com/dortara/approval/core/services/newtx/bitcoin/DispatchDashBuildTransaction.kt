/*
 * Dash transactions run through the inherited BTC dispatch chain without changes.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication

class DispatchDashBuildTransaction(override val walletApplication: WalletApplication) : DispatchBtcBuildTransaction(walletApplication)
