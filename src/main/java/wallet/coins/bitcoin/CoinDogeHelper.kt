/*
 * Builds, signs and serializes Dogecoin payments by reusing the Bitcoin helper's shape with
 * Dogecoin network parameters. Each method picks testnet or mainnet parameters from the testNet
 * flag, so a transaction must be built and signed with the same flag. createTransaction turns
 * caller-supplied unspent outputs and receivers into an unsigned transaction whose inputs hold the
 * spent outputs' scripts. signTransaction reads those scripts back to compute each signature hash,
 * swaps in the signed scripts and returns the raw transaction as hex.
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
import wallet.coins.bitcoin.Networks.DogecoinMainNetParams
import wallet.coins.bitcoin.Networks.DogecoinTestNet3Params
import wallet.domain.BaseTransaction
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs
import wallet.domain.WalletAddress

class CoinDogeHelper : CoinBtcHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.DOGE
    }

    @Throws(CipherException::class)
    override fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress {
        val parameters: NetworkParameters =
            if (testNet) DogecoinTestNet3Params() else DogecoinMainNetParams()

        val dogeAddress = LegacyAddress.fromKey(parameters, deriveChildKey)
        return WalletAddress(dogeAddress.toString(),deriveChildKey!!.getPrivateKeyAsWiF(parameters),deriveChildKey.pathAsString,getCoin().currency)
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
            if (testNet) DogecoinTestNet3Params() else DogecoinMainNetParams()
        // Unchecked casts: extraPrams[0] must be the unspent outputs and extraPrams[1] the
        // receivers, otherwise a cast or index exception is thrown here.
        val utxos = extraPrams[0] as List<UnspentOutputs>
        val receiverList = extraPrams[1] as List<BtcReceiver>
        val tx = Transaction(parameters)
        // Change is returned to the first unspent output's address, so an empty list throws before
        // anything is built.
        val fromBack = utxos[0].address
        var fromFee = BigDecimal.ZERO
        for (unspentOutputs in utxos) {
            val output = unspentOutputs
            // Each input is created with the previous output's P2PKH script as its script;
            // signTransaction uses that script for the signature hash, so it must be given a
            // transaction built here.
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
        // parseCoin moves amounts to the smallest unit (eight decimals), so the comparison is in
        // whole numbers: one 100 input, one receiver of 5 and fee 0.003 give 10,000,000,000 -
        // 500,300,000 = 9,499,700,000.
        val changeCoin = Coin.parseCoin((btcReceiver.add(fee)).toString())
        val fromFeeCoin = Coin.parseCoin(fromFee.toString())
        // This local fee shadows the parameter and holds the leftover after receivers and network
        // fee, in smallest units.
        val fee = fromFeeCoin.subtract(changeCoin).value
        // Inputs that cannot cover receivers plus fee give null rather than an exception.
        if (fee < 0) {
            return null
        }
        // Change below the dust limit is not sent back and goes to the fee
        if (fee >= 546) {
            // Leftover of 546 or more becomes a change output to the first input's address.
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
        // Both !! assertions throw when the wrapper or its transaction is null.
        val tx = baseTrx!!.transactionObject
        val parameters: NetworkParameters =
            if (testNet) DogecoinTestNet3Params() else DogecoinMainNetParams()
        val uxtoSum = tx!!.inputs.size
        for (i in 0 until uxtoSum) {
            // Every input is signed with this one WIF key, so all spent outputs must belong to its
            // address.
            val keyPair = DumpedPrivateKey.fromBase58(parameters, privateKey).key
            val transactionInput = tx.getInput(i.toLong())
            // The signature hash uses the input's current scriptSig, which still holds the spent
            // output's script; SIGHASH_ALL commits to all outputs, so they must not change after
            // signing.
            val signature = keyPair.sign(
                tx.hashForSignature(
                    i,
                    transactionInput.scriptSig,
                    Transaction.SigHash.ALL,
                    false
                )
            )
            val txSig = TransactionSignature(signature, Transaction.SigHash.ALL, false)
            // Replaces the placeholder script with the signature and public key.
            transactionInput.scriptSig = ScriptBuilder.createInputScript(txSig, keyPair)
        }
        // verify throws on structural problems before anything is serialized.
        tx.verify()
        tx.setPurpose(Transaction.Purpose.USER_PAYMENT)
        return Hex.toHexString(tx.bitcoinSerialize())
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Builds a one-input, one-receiver testnet transaction, prints it, then prints the
            // signed hex.
            val dogeHelper = CoinDogeHelper()
            val utxos = ArrayList<UnspentOutputs>()
            val receivers = ArrayList<BtcReceiver>()

            val param = arrayOf<Any>(utxos, receivers)
            val value = BigDecimal.valueOf(100.0)
            utxos.add(UnspentOutputs(
                "nbBqqxLhWpTzaqGvTW5bapX9WN7uRiNU46",
                "ccd252ebd67e5140bd888177f362429dd277b2181e25437bb659f98b341ac83d",
                0,
                value))
            var receiver = BtcReceiver()
            receiver.address = "ns9vFpQYAuADx7SY9mDhDVUAAWKeefttiS"
            val rValue = BigDecimal.valueOf(5)
            receiver.value = rValue
            receivers.add(receiver)

            val trx1 = dogeHelper.createTransaction(
                "npyPFU7poLs2LNbxR4QpNbx7A3WSFjfez9",
                "nUirJrjf3KOl3ohEaDYxyzmuvlkH9q2UMO",
                BigDecimal.valueOf(0.01),
                BigDecimal.valueOf(0.003),
                "",
                true,
                *param
            )
            println("+" + trx1!!.transactionObject.toString())
            println(
                "---+" +
                        dogeHelper.signTransaction(
                            trx1,
                            "YOUR_TESTNET_WIF_PRIVATE_KEY",
                            true
                        )
            )

        }
    }
}
