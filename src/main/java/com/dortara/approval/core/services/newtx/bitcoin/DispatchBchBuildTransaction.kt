/*
 * BCH transactions reuse the BTC dispatch chain unchanged by subclassing it.
 */
package com.dortara.approval.core.services.newtx.bitcoin

import com.dortara.approval.core.WalletApplication

class DispatchBchBuildTransaction(walletApplication: WalletApplication) : DispatchBtcBuildTransaction(walletApplication)
