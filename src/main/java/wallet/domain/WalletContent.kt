/*
 * Bundles a keystore string, its addresses and the mnemonic. Gson names keyStore "keystore".
 */
package wallet.domain

import com.google.gson.annotations.SerializedName

class WalletContent(@SerializedName("keystore")var keyStore: String, var walletAddressList: List<WalletAddress>, var mnemonicCode: String)
