/*
 * Converts between 12-word mnemonics and web3j keystore JSON, with one shared ObjectMapper reading
 * and writing the wallet file. The mnemonic's raw entropy becomes the private key directly, and
 * decryption turns the key's low 16 bytes back into words. Because of that, a mnemonic round-trips
 * only when its entropy is 16 bytes. New mnemonics come from 16 random bytes.
 */
package wallet.common.util

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException
import java.security.SecureRandom

import org.bitcoinj.crypto.MnemonicCode
import org.bitcoinj.crypto.MnemonicException
import org.web3j.crypto.CipherException
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.MnemonicUtils
import org.web3j.crypto.Wallet
import org.web3j.crypto.WalletFile
import org.web3j.utils.Numeric

object KeystoreUtils {
    private val objectMapper = ObjectMapper()

    fun mnemonicToKeystore(mnemonicCode: String, password: String, useFullScrypt: Boolean = false): String {
        // The entropy bytes themselves become the private key, with no seed or path derivation.
        val byteArray = MnemonicUtils.generateEntropy(mnemonicCode)
        val ecKeyPair = ECKeyPair.create(byteArray)
        // The standard scrypt parameters are much slower than the light ones, so they cost more
        // per password guess.
        val walletFile =
            if (useFullScrypt) {
                Wallet.createStandard(password, ecKeyPair)
            } else {
                Wallet.createLight(password, ecKeyPair)
            }
        return objectMapper.writeValueAsString(walletFile)
    }

    @Throws(JsonProcessingException::class, CipherException::class)
    fun keystoreToMnemonic(
        keyStore: String,
        password: String,
    ): String {
        val ecKeyPair = Wallet.decrypt(password, objectMapper.readValue(keyStore, WalletFile::class.java))
        val privateKey = Numeric.toBytesPadded(ecKeyPair.privateKey, 32)
        // Keeps the last 16 bytes of the zero-padded 32-byte key to turn the key back
        // into 12 words.
        return MnemonicUtils.generateMnemonic(privateKey.copyOfRange(privateKey.size - 16, privateKey.size))
    }

    /**
     * Wallet.decrypt throws CipherException on a wrong password, so getting a key pair back means
     * the password matched.
     */
    @Throws(JsonProcessingException::class, CipherException::class)
    fun checkKeystorePassword(
        keyStore: String,
        password: String,
    ): ECKeyPair = Wallet.decrypt(password, objectMapper.readValue(keyStore, WalletFile::class.java))

    @Throws(IOException::class, MnemonicException.MnemonicLengthException::class)
    fun getMnemonicCode(): String {
        // 熵(entropy),与助记词一一对应
        val entropy = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // 将熵转换成12个单词
        val words = MnemonicCode().toMnemonic(entropy)
        // The words are joined with single spaces, the form mnemonicToKeystore expects.
        val str = words.joinToString(separator = " ")
        return str
    }
}
