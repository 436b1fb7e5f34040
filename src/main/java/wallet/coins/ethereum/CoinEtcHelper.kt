/*
 * Signs transactions for Ethereum Classic and inherits address and transaction creation from
 * CoinEthHelper; only the chain id given to the signer differs.
 */
package wallet.coins.ethereum

import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric
import wallet.coins.AddressGenerator
import wallet.domain.BaseTransaction

class CoinEtcHelper : CoinEthHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.ETC
    }

    override fun signTransaction(
        transaction: BaseTransaction<RawTransaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): String {
        // Ethereum Classic chain ids: 63 for the testnet, 61 for the mainnet
        val id = if (testNet) 63L else 61L
        // The key is parsed from hex. The result is the 0x-prefixed hex of the RLP-encoded signed
        // transaction, ready to broadcast.
        val credentials = Credentials.create(privateKey)
        val signedMessage = TransactionEncoder.signMessage(
            transaction!!.transactionObject,
            id,
            credentials
        )
        return Numeric.toHexString(signedMessage)
    }

}
