/*
 * Implements the Ethereum coin service. It derives an address and a hex private key from an HD
 * child key, builds plain ether transfers as unsigned raw transactions, and signs them with a
 * chain id chosen by testNet. Subclasses reuse these pieces and override the coin type, the
 * transaction data or the chain ids. Companion helpers sign messages with the Ethereum
 * signed-message prefix and check such signatures by recovering the signer's address.
 */
package wallet.coins.ethereum

import java.math.BigDecimal
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.SignatureException
import org.bitcoinj.crypto.DeterministicKey
import org.web3j.crypto.CipherException
import org.web3j.crypto.ECDSASignature
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Credentials
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Convert
import org.web3j.utils.Numeric
import wallet.coins.AbsCoinService
import wallet.coins.AddressGenerator
import wallet.domain.BaseTransaction
import wallet.domain.WalletAddress

open class CoinEthHelper : AbsCoinService<RawTransaction>() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.ETH
    }

    @Throws(CipherException::class)
    override fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress {
        val keyPair = ECKeyPair.create(deriveChildKey!!.privKeyBytes)
        // Hex with no 0x prefix and no leading zeros, so a key whose top byte is zero comes out
        // shorter than 64 characters.
        val priKey = keyPair.privateKey.toString(16)
        // Keys.getAddress returns the last 20 bytes of the Keccak hash of the public key as 40
        // lowercase hex digits, without checksum casing.
        val address = "0x" + Keys.getAddress(keyPair.publicKey)
        return WalletAddress(address, priKey, deriveChildKey.pathAsString, currency)
    }

    override fun createTransaction(
        fromAddress: String?,
        toAddress: String?,
        value: BigDecimal?,
        fee: BigDecimal?,
        memo: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): BaseTransaction<RawTransaction> {
        val nonce: BigInteger = extraPrams[0] as BigInteger
        val gasPrice: BigInteger = extraPrams[1] as BigInteger
        val gasLimit: BigInteger = extraPrams[2] as BigInteger
        // The value is in ether and converted to wei; for example, 0.25 becomes
        // 250000000000000000. Any fraction of a wei is dropped by toBigInteger.
        val transaction = RawTransaction.createEtherTransaction(
            nonce,
            gasPrice,
            gasLimit,
            toAddress,
            Convert.toWei(value, Convert.Unit.ETHER).toBigInteger()
        )
        return BaseTransaction(transaction)
    }

    override fun signTransaction(
        transaction: BaseTransaction<RawTransaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: Any?

    ): String {
        // Chain ids: 4 for the Rinkeby testnet, 1 for the mainnet
        val id = if (testNet) 4L else 1L
        val credentials = Credentials.create(privateKey)
        val signedMessage =
            TransactionEncoder.signMessage(transaction!!.transactionObject, id, credentials)
        return Numeric.toHexString(signedMessage)
    }

    companion object {

        /**
         * Returns 65 bytes laid out as r (32), s (32), then v (1), where web3j gives v as 27 or
         * 28. The private key is a hex string parsed by Numeric.
         */
        fun signPrefixedMessage(data: ByteArray?, privateKey: String?):ByteArray {
             val data =  Sign.signPrefixedMessage(data, ECKeyPair.create(Numeric.toBigInt(privateKey))).let {
                val buf = ByteBuffer.allocate(it.r.size + it.s.size + it.v.size);
                buf.put(it.r);
                buf.put(it.s);
                buf.put(it.v);
                return@let buf.array()
            }
            return data
        }

        /**
         * Signs the message's UTF-8 bytes and returns the signature as 0x-prefixed hex, the form
         * isSignatureValid reads.
         */
        fun signPrefixedMessage(data: String, privateKey: String?):String {
            return Numeric.toHexString(signPrefixedMessage(data.toByteArray(),privateKey))
        }

        @JvmStatic
        @Throws(SignatureException::class)
        fun main(args: Array<String>) {
             val isSignatureValid = isSignatureValid("0x36b991d3516f1a8f77db002d1e66a02636f25823",
                 "0xeb682f585edbd9b02f6f1cb34971896ad71cb80ebadf8a878fa3d038834f13829988fd3f039f7d761b8324b4d268415da6bc42a7809f30db2356368be41ce9e416",
                 "123456")

            println(isSignatureValid)
        }

        fun isSignatureValid(address: String, signature: String?, message: String): Boolean {
            // The prefix counts bytes, not characters. For "123456", the hashed text is the prefix
            // ending in 6 followed by 123456, the same layout that Sign.signPrefixedMessage
            // hashes.
            val prefix = "\u0019Ethereum Signed Message:\n" + message.toByteArray().size
            val messageHash = Hash.sha3((prefix + message).toByteArray())
            val signatureBytes = Numeric.hexStringToByteArray(signature)
            // Byte 64 is v, so a signature shorter than 65 bytes throws here. A v of 0 or 1 is
            // moved to 27 or 28.
            var v = signatureBytes[64]
            if (v < 27) {
                v = (v + 27).toByte()
            }
            val sd = Sign.SignatureData(v, signatureBytes.copyOfRange(0,32), signatureBytes.copyOfRange(32, 64))
            var isValid = false
            // Try every recovery id until the recovered address matches
            for (i in 0..3) {
                // Recovery can return null for an id that gives no valid point, and such ids are
                // skipped.
                val publicKey = Sign.recoverFromSignature(i, ECDSASignature(BigInteger(1, sd.r), BigInteger(1, sd.s)), messageHash)
                if (publicKey != null) {
                    val recoveredAddress = "0x"+Keys.getAddress(publicKey)
                    // Case is ignored so that checksummed mixed-case addresses match the lowercase
                    // recovered one. The method returns false only when none of the four ids
                    // matches.
                    if (recoveredAddress.equals(address, ignoreCase = true)) {
                        isValid = true
                        break
                    }
                }
            }
            return isValid
        }
    }

}
