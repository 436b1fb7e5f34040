/*
 * Signs transactions for BNB Smart Chain and reuses CoinEthHelper for address and transaction
 * creation, changing only the chain id passed to the signer. CoinBep20Helper extends this class to
 * inherit the same signing.
 */
package wallet.coins.ethereum

import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric
import wallet.coins.AddressGenerator
import wallet.domain.BaseTransaction

open class CoinBnbHelper : CoinEthHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.BNB
    }

    override fun signTransaction(
        transaction: BaseTransaction<RawTransaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): String {
        // BSC chain ids: 97 for the testnet, 56 for the mainnet
        val id = if (testNet) 97L else 56L
        val credentials = Credentials.create(privateKey)
        // Signing with a chain id binds the signature to that chain, so the returned hex cannot be
        // replayed on a chain with another id.
        val signedMessage = TransactionEncoder.signMessage(
            transaction!!.transactionObject,
            id,
            credentials
        )
        return Numeric.toHexString(signedMessage)
    }

}
