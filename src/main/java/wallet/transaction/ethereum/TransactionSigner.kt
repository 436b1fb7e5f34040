/*
 * Signs a web3j raw transaction with a hex private key under the given chain ID, which binds the
 * signature to that chain per EIP-155, and returns the signed encoding as 0x-prefixed hex.
 */
package wallet.transaction.ethereum

import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

object TransactionSigner {
    /**
     * 对交易进行签名,签名结果用于广播交易
     * @param rawTransaction 待签名交易
     * @param privateKey 进行签名的私钥
     * @param chainId 链Id
     * @return 签名结果
     */
    fun signTransaction(rawTransaction: RawTransaction?, privateKey: String?, chainId: Long): String {
        return Numeric.toHexString(
            TransactionEncoder.signMessage(
                rawTransaction,
                chainId,
                Credentials.create(privateKey)
            )
        )
    }
}
