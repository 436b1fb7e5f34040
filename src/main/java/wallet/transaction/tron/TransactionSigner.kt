/*
 * Signs a Tron transaction by hashing its serialized raw data with SHA-256 and signing that digest
 * with secp256k1. It then appends the signature and returns the whole signed protobuf as hex. Each
 * call adds one more signature, so signing twice leaves two.
 */
package wallet.transaction.tron

import com.google.protobuf.ByteString

import org.bouncycastle.jcajce.provider.digest.SHA256
import org.tron.tronj.crypto.SECP256K1
import org.tron.tronj.crypto.tuweniTypes.Bytes32
import org.tron.tronj.proto.Chain

import wallet.common.util.ByteArrayUtil

object TransactionSigner {
    /**
     * 对交易签名
     * @param transaction 交易
     * @param privateKey 私钥
     * @return 交易签名结果
     */
    fun signTransaction(transaction: Chain.Transaction, privateKey: String?): String {
        val privateKeyObj = SECP256K1.PrivateKey.create(
            privateKey
        )
        val keyPair = SECP256K1.KeyPair.create(privateKeyObj)
        val hash = SHA256.Digest()
        hash.update(transaction.rawData.toByteArray())
        val signValue = SECP256K1.sign(Bytes32.wrap(hash.digest()), keyPair)
        val sign = signValue.encodedBytes()
        val transactionSigned = transaction.toBuilder()
            .addSignature(
                ByteString.copyFrom(sign.toArray())
            )
            .build()
        return ByteArrayUtil.toHexString(transactionSigned.toByteArray())
    }
}
