/*
 * Checks WalletSdk keystores and address derivation. A wallet opens only with its password, and a
 * password change moves the keystore to the new one. The addresses follow the mnemonic last
 * loaded, not its password.
 */
package wallet.proxy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wallet.common.util.KeystoreUtils
import wallet.exception.WalletSdkException

class WalletSdkTest {

    @Test
    fun createdWalletReopensOnlyWithItsPassword() {
        val wallet = WalletSdk.createWallet("first-pass")
        assertEquals(12, wallet.mnemonicCode.split(" ").size)
        assertTrue(WalletSdk.checkKeystorePassword(wallet.keyStore, "first-pass"))
        assertFalse(WalletSdk.checkKeystorePassword(wallet.keyStore, "wrong-pass"))
        assertEquals(wallet.mnemonicCode, WalletSdk.restoreWallet(wallet.keyStore, "first-pass").mnemonicCode)
        // the project's own fallback reads the same keystore
        assertEquals(wallet.mnemonicCode, KeystoreUtils.keystoreToMnemonic(wallet.keyStore, "first-pass"))
        // Restoring with a wrong password must throw WalletSdkException; the empty catch is the
        // passing path.
        try {
            WalletSdk.restoreWallet(wallet.keyStore, "wrong-pass")
            throw AssertionError("a wrong password was accepted")
        } catch (expected: WalletSdkException) {
        }
    }

    @Test
    fun passwordChanges() {
        val wallet = WalletSdk.createWallet("old-pass")
        val changed = WalletSdk.changePassword(wallet.keyStore, "old-pass", "new-pass")
        assertTrue(WalletSdk.checkKeystorePassword(changed.keyStore, "new-pass"))
        assertFalse(WalletSdk.checkKeystorePassword(changed.keyStore, "old-pass"))
        // The mnemonic survives the change, so the new keystore holds the same wallet under the
        // new password.
        assertEquals(wallet.mnemonicCode, WalletSdk.restoreWallet(changed.keyStore, "new-pass").mnemonicCode)
    }

    @Test
    fun sameMnemonicGivesSameAddresses() {
        val mnemonic = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
        // Addresses for six currencies from WalletSdk's current wallet, with the same index
        // arguments each time.
        fun addresses() = listOf("BTC", "ETH", "ERC20", "TRX", "BCH", "SOL").map { currency ->
            WalletSdk.generateAddress(false, currency, 0, 0, 0, 2).map { it.address }
        }
        WalletSdk.createWalletByMnemonic(mnemonic, "pass-a")
        val first = addresses()
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", first[1][0])
        WalletSdk.createWallet("other")
        // createWallet replaces the loaded wallet, so its addresses differ.
        assertNotEquals(first, addresses())
        WalletSdk.createWalletByMnemonic(mnemonic, "pass-b")
        // Loading the mnemonic again under another password restores the first addresses: the
        // password does not enter derivation.
        assertEquals(first, addresses())
    }
}
