/*
 * Signs transactions for CoinType.FTM, and for the token subclass CoinFtmERC20Helper, choosing the
 * chain id from the testNet flag. All other behaviour is inherited from CoinEthHelper.
 */
package wallet.coins.ethereum

import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

import wallet.coins.AddressGenerator.CoinType
import wallet.domain.BaseTransaction

open class CoinFtmHelper : CoinEthHelper() {
    override fun getCoin(): CoinType {
        return CoinType.FTM;
    }

    override fun signTransaction(
        transaction: BaseTransaction<RawTransaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): String {
        val chainId =  if (testNet) TestChainId else ChainId;
        val credeentials = Credentials.create(privateKey);
        // Passing a chain id gives an EIP-155 signature, so the signed bytes are valid only on
        // that chain. A null transaction throws, and the result is the 0x-prefixed hex of the
        // signed RLP encoding.
        val signMessage = TransactionEncoder.signMessage(transaction!!.transactionObject, chainId, credeentials);
        return Numeric.toHexString(signMessage);
    }

    companion object{
        const val TestChainId = 4002L;
        const val ChainId = 250L;
    }

}
