/*
 * Signs transactions for CoinType.XDAI, and for CoinXdaiERC20Helper token transfers, always with
 * ChainId whatever testNet says. It also holds a standalone main that derives one key from a new
 * mnemonic and prints the resulting address.
 */
package wallet.coins.ethereum

import org.bitcoinj.crypto.HDUtils
import org.bitcoinj.wallet.DeterministicKeyChain
import org.bitcoinj.wallet.DeterministicSeed
import org.bitcoinj.wallet.UnreadableWalletException
import org.web3j.crypto.CipherException
import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

import wallet.coins.AddressGenerator.CoinType
import wallet.common.util.HDWalletUtil
import wallet.domain.BaseTransaction

open class CoinXdaiHelper : CoinEthHelper() {
    override fun getCoin(): CoinType {
        return CoinType.XDAI;
    }

    override fun signTransaction(
        transaction: BaseTransaction<RawTransaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): String {
        // the same chain id is used for both networks
        val chainId = ChainId;
        val credeentials = Credentials.create(privateKey);
        // A null transaction throws. The output is the 0x-prefixed hex of the EIP-155 signed RLP
        // encoding.
        val signMessage = TransactionEncoder.signMessage(transaction!!.transactionObject, chainId, credeentials);
        return Numeric.toHexString(signMessage);
    }

    companion object{
        const val ChainId=100L;
        @JvmStatic
        fun main(args: Array<String>) {
            val c = CoinXdaiHelper();

            // The mnemonic is printed first, then turned into a seed with an empty passphrase and
            // creation time 0.
            val mnemonic = HDWalletUtil.generateMnemonic();
            println("助记词" + mnemonic);
            var s: DeterministicSeed? = null
            try {
                s = DeterministicSeed(mnemonic, null, "", 0);
            } catch (e: UnreadableWalletException) {
                e.printStackTrace();
            }
            val chain = DeterministicKeyChain.builder().seed(s).build();
            // H marks hardened levels. Passing true to getKeyByPath makes the chain derive the key
            // if it does not hold it yet.
            val path = HDUtils.parsePath("M/44H/700H/0H/0/0");
            val key = chain.getKeyByPath(path, true);
            try {
                // createAddress is inherited, and its true argument is passed through unchanged. A
                // CipherException from it is printed, not rethrown.
                val s1 = c.createAddress(key, true);

                val msg=  "address--:"+s1;
                println(msg);
            } catch (e: CipherException) {
                e.printStackTrace();
            }

        }
    }
}
