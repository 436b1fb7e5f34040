/*
 * Signs a bitcoinj transaction input by input with one WIF private key and returns the serialized
 * transaction as lowercase hex. Each input gets a SIGHASH_ALL signature and an input script of
 * signature plus public key, so every input must be payable to that single key.
 */
package wallet.transaction.bitcoin

import org.bitcoinj.core.Context
import org.bitcoinj.core.DumpedPrivateKey
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.core.Transaction
import org.bitcoinj.core.TransactionConfidence
import org.bitcoinj.core.TransactionInput
import org.bitcoinj.crypto.TransactionSignature
import org.bitcoinj.script.ScriptBuilder
import org.bouncycastle.util.encoders.Hex

object TransactionSigner {
    /**
     * 对交易进行签名,签名结果用于广播交易
     * @param transaction 待签名交易
     * @param privateKey 进行签名的私钥
     * @param network 网络参数
     * @return 签名结果
     */
    fun signTransaction(
        transaction: Transaction, privateKey: String?, network: NetworkParameters?
    ): String {
        for (i in transaction.inputs.indices) {
            val key: ECKey = DumpedPrivateKey.fromBase58(network, privateKey).key
            val input: TransactionInput = transaction.getInput(i.toLong())
            // The hash covers the script already held in scriptSig, which the creator set to the
            // spent output's script, and it is replaced by the input script only after signing.
            val signature =
                key.sign(transaction.hashForSignature(i, input.scriptSig, Transaction.SigHash.ALL, false))
            val txSignature = TransactionSignature(signature, Transaction.SigHash.ALL, false)
            val inputScript = ScriptBuilder.createInputScript(txSignature, key)
            input.scriptSig = inputScript
        }
        transaction.verify()
        Context.getOrCreate(network)
        transaction.confidence.source = TransactionConfidence.Source.SELF
        transaction.purpose = Transaction.Purpose.USER_PAYMENT
        return Hex.toHexString(transaction.bitcoinSerialize())
    }
}
