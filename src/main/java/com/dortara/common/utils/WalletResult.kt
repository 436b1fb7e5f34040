/*
 * Bundle of mnemonic, keystore and derived addresses returned by the WalletProxy wallet
 * operations.
 */
package com.dortara.common.utils

import com.dortara.common.db.Address

data class WalletResult(val mnemonicCode: String, val keyStore: String, val addressList: List<Address>)
