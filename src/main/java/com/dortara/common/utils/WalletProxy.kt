/*
 * Turns GoCoinHelper wallet and address derivations into Address records. The three wallet methods
 * create a wallet, restore one from a keystore, or restore one from a mnemonic. Each then stamps
 * every derived address with the index, type 1 and the current time, and bundles the addresses
 * with the mnemonic and keystore in a WalletResult. The two address methods derive addresses for
 * one currency and a caller-given type instead. Nothing is kept between calls.
 */
package com.dortara.common.utils

import com.dortara.common.db.Address
import com.dortara.common.utils.bip44.GoCoinHelper
import java.util.Locale

object WalletProxy {

    fun createWallet(pwd: String, addressIndex: Long): WalletResult {
        val walletContent = GoCoinHelper.create(pwd, addressIndex)
        val addressList = walletContent.walletAddressList.map {
            Address().also { account ->
                account.address = it.address
                account.addressIndex = addressIndex
                account.path = it.path
                // The double-bang throws if the helper returns an address with no currency, which
                // fails the whole wallet creation.
                account.currency = it.currency!!
                account.createTime = System.currentTimeMillis()
                account.type = 1
            }
        }
        return WalletResult(walletContent.mnemonicCode, walletContent.keyStore, addressList.toMutableList())
    }

    /**
     * Any failure is printed and then rethrown, so callers see a bad password or keystore.
     */
    fun restoreWallet(pwd: String, keystore: String) {
        try {
            // The helper's result is discarded, so only success or failure matters to callers of
            // this overload.
            GoCoinHelper.restore(pwd, keystore)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    fun restoreWallet(pwd: String, keystore: String, addressIndex: Long): WalletResult {
        // Same mapping as createWallet, but the wallet is rebuilt from the given keystore and
        // password at addressIndex.
        val walletContent = GoCoinHelper.restore(pwd, keystore, addressIndex)
        val addressList = walletContent.walletAddressList.map {
            Address().also { account ->
                account.address = it.address
                account.path = it.path
                account.addressIndex = addressIndex
                account.type = 1
                account.currency = it.currency!!
                account.createTime = System.currentTimeMillis()
            }
        }
        return WalletResult(walletContent.mnemonicCode, walletContent.keyStore, addressList.toMutableList())
    }

    fun restoreWalletFromMnemonicCode(pwd: String, mnemonicCode: String): WalletResult {
        // Mnemonic restore always derives at index 0, so only that index's addresses are rebuilt.
        val walletContent = GoCoinHelper.createWalletByMnemonic(pwd, 0, mnemonicCode)
        val addressList = walletContent.walletAddressList.map {
            Address().also { account ->
                account.address = it.address
                account.addressIndex = 0
                account.type = 1
                account.path = it.path
                account.currency = it.currency!!
                account.createTime = System.currentTimeMillis()
                // Only this path keeps each derived private key on the Address record.
                account.privateKey = it.privateKey
            }
        }
        return WalletResult(walletContent.mnemonicCode, walletContent.keyStore, addressList.toMutableList())
    }

    fun createAddress(currency: String, type: Int, addressIndex: Long): Address? {
        // Passing addressIndex as both bounds asks the helper for a range covering a single index.
        val addressList = GoCoinHelper.createAddress(currency,type, addressIndex, addressIndex)
        if (addressList.isNotEmpty()) {
            return Address().also {
                it.address = addressList[0].address
                it.addressIndex = addressIndex
                // The currency is uppercased with the root locale so the stored value does not
                // change with the device language.
                it.currency = currency.uppercase(Locale.ROOT)
                it.type = type
                it.path = addressList[0].path
                it.createTime = System.currentTimeMillis()
            }
        }
        // Null when the helper derives nothing for this currency and type.
        return null
    }

    fun createAddresses(currency: String, type: Int, fromIndex: Long, toIndex: Long): List<Address> {
        return GoCoinHelper.createAddress(currency, type, fromIndex, toIndex).map {
            Address().also { account ->
                account.address = it.address
                // Each address takes its own index from the helper, unlike createAddress, which
                // copies its argument.
                account.addressIndex = it.index
                account.currency = currency.uppercase(Locale.ROOT)
                account.type = type
                account.path = it.path
                account.createTime = System.currentTimeMillis()
            }
        }
    }
}
