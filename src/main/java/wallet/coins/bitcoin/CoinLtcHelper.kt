/*
 * Builds, signs and serializes Litecoin payments with the same steps as the Dogecoin helper,
 * differing only in the network parameters chosen from the testNet flag. createTransaction spends
 * caller-supplied unspent outputs to a receiver list and adds change, and signTransaction signs
 * every input with one WIF key and returns hex. The inputs' scripts set during building are what
 * signing hashes, so the two calls must use the same transaction and network flag.
 */
package wallet.coins.bitcoin

import java.math.BigDecimal

import org.bitcoinj.core.Address
import org.bitcoinj.core.Coin
import org.bitcoinj.core.DumpedPrivateKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.crypto.DeterministicKey
import org.bitcoinj.crypto.TransactionSignature
import org.bitcoinj.script.ScriptBuilder
import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.CipherException

import wallet.coins.AddressGenerator
import wallet.coins.bitcoin.Networks.LitecoinMainNetParams
import wallet.coins.bitcoin.Networks.LitecoinTestNet3Params
import wallet.domain.BaseTransaction
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs
import wallet.domain.WalletAddress

class CoinLtcHelper : CoinBtcHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.LTC
    }

    @Throws(CipherException::class)
    override fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress {
        val parameters: NetworkParameters =
            if (testNet) LitecoinTestNet3Params() else LitecoinMainNetParams()
        val dogeAddress = LegacyAddress.fromKey(parameters, deriveChildKey!!)
        return WalletAddress(dogeAddress.toString(),deriveChildKey.getPrivateKeyAsWiF(parameters),deriveChildKey.pathAsString,getCoin().currency)
    }

    override fun createTransaction(
        fromAddress: String?,
        toAddress: String?,
        value: BigDecimal?,
        fee: BigDecimal?,
        memo: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): BaseTransaction<Transaction>? {
        val parameters: NetworkParameters =
            if (testNet) LitecoinTestNet3Params() else LitecoinMainNetParams()
        // extraPrams must hold the unspent outputs first and the receivers second; other types or
        // a shorter array throw here.
        val utxos = extraPrams[0] as List<UnspentOutputs>
        val receiverList = extraPrams[1] as List<BtcReceiver>
        val tx = Transaction(parameters)
        // The first unspent output's address receives any change, so at least one output is
        // required.
        val fromBack = utxos[0].address
        var fromFee = BigDecimal.ZERO
        for (unspentOutputs in utxos) {
            val output = unspentOutputs
            // The spent output's script is stored as the input script so that signTransaction can
            // hash against it.
            tx.addInput(
                Sha256Hash.wrap(output.txHash), output.txOutputN.toLong(),
                ScriptBuilder.createOutputScript(
                    Address.fromString(
                        parameters,
                        output.address
                    )
                )
            )
            fromFee = fromFee.add(output.txValue)
        }

        var btcReceiver = BigDecimal.ZERO
        for (receiver in receiverList) {
            tx.addOutput(
                Coin.parseCoin(receiver.value.toString()),
                Address.fromString(parameters, receiver.address)
            )
            btcReceiver = btcReceiver.add(receiver.value)
        }
        // Totals are compared in smallest units: inputs of 1 against receivers 0.5 and fee 0.001
        // leave 100,000,000 - 50,100,000 = 49,900,000.
        val changeCoin = Coin.parseCoin((btcReceiver.add(fee)).toString())
        val fromFeeCoin = Coin.parseCoin(fromFee.toString())
        // The local fee shadows the parameter and holds that leftover, not the network fee.
        val fee = fromFeeCoin.subtract(changeCoin).value
        // An underfunded spend is reported as null.
        if (fee < 0) {
            return null
        }
        // Change below the dust limit is not sent back and goes to the fee
        if (fee >= 546) {
            tx.addOutput(Coin.valueOf(fee), Address.fromString(parameters, fromBack))
        }
        return BaseTransaction(tx)
    }

    override fun signTransaction(
        baseTrx: BaseTransaction<Transaction>?,
        privateKey: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): String {
        val tx = baseTrx!!.transactionObject
        val parameters: NetworkParameters =
            if (testNet) LitecoinTestNet3Params() else LitecoinMainNetParams()
        val uxtoSum = tx!!.inputs.size
        for (i in 0 until uxtoSum) {
            // The same key signs each input, so every spent output must pay to this key's address.
            val keyPair = DumpedPrivateKey.fromBase58(parameters, privateKey).key
            val transactionInput = tx.getInput(i.toLong())
            // Hashing with SIGHASH_ALL over the stored output script binds the signature to all
            // outputs of the transaction.
            val signature = keyPair.sign(
                tx.hashForSignature(
                    i,
                    transactionInput.scriptSig,
                    Transaction.SigHash.ALL,
                    false
                )
            )
            val txSig = TransactionSignature(signature, Transaction.SigHash.ALL, false)
            transactionInput.scriptSig = ScriptBuilder.createInputScript(txSig, keyPair)
        }
        // verify throws on structural errors before the transaction is serialized to hex.
        tx.verify()
        tx.setPurpose(Transaction.Purpose.USER_PAYMENT)
        return Hex.toHexString(tx.bitcoinSerialize())
    }
}
