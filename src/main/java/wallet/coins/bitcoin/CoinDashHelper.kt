/*
 * Applies the Bitcoin helper's input, output, change and signing steps to Dash. Each call builds
 * new Dash main or test network parameters instead of using Bitcoin's. createTransaction yields an
 * unsigned transaction, which signTransaction signs with one WIF key and serializes to hex.
 * createAddress yields only the legacy address.
 */
package wallet.coins.bitcoin

import java.math.BigDecimal

import org.bitcoinj.core.Address
import org.bitcoinj.core.Coin
import org.bitcoinj.core.DumpedPrivateKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.crypto.DeterministicKey
import org.bitcoinj.crypto.TransactionSignature
import org.bitcoinj.script.ScriptBuilder
import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.CipherException

import wallet.coins.AddressGenerator
import wallet.coins.bitcoin.Networks.DashcoinMainNetParams
import wallet.coins.bitcoin.Networks.DashcoinTestNet3Params
import wallet.domain.BaseTransaction
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs
import wallet.domain.WalletAddress

/**
 * Inherits from CoinBtcHelper and overrides each instance method that depends on network
 * parameters.
 */
class CoinDashHelper : CoinBtcHelper() {


    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.DASH
    }

    /**
     * Derives the legacy P2PKH address and the Dash-encoded WIF from the child key and returns
     * them with its derivation path.
     */
    @Throws(CipherException::class)
    override fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress {
        val parameters = if (testNet) DashcoinTestNet3Params() else DashcoinMainNetParams()

        val address = LegacyAddress.fromKey(parameters, deriveChildKey).toString()
        val privKey = deriveChildKey!!.getPrivateKeyAsWiF(parameters)

        return WalletAddress(address, privKey, deriveChildKey.pathAsString, getCoin().currency)
    }

    /**
     * Keeps the Bitcoin version's rules: extraPrams[0] holds the outputs to spend, extraPrams[1]
     * holds the receivers, and change is inputs minus receivers minus fee, returned to the first
     * input's address. Amounts pass through Coin.parseCoin, so they are handled in 8-decimal
     * units.
     */
    override fun createTransaction(fromAddress: String?, toAddress: String?, value: BigDecimal?, fee: BigDecimal?, memo: String?, testNet: Boolean, vararg extraPrams: Any?): BaseTransaction<Transaction>? {
        val params = if (testNet) DashcoinTestNet3Params() else DashcoinMainNetParams()

        // 输入列表
        val mUnspentOutputs = extraPrams[0] as List<UnspentOutputs>
        // 输出列表
        val mOutputs: List<BtcReceiver> = extraPrams[1] as List<BtcReceiver>

        // 创建交易对象
        val tx = Transaction(params)
        // 首个发送方地址（用作找零地址）
        val firstSrcAddress = mUnspentOutputs[0].address

        // 添加交易输入
        var totalInputValue = BigDecimal.ZERO
        for (unspentOutputs in mUnspentOutputs) {
            // signTransaction hashes this previous output script, stored as the input's scriptSig,
            // when it signs each input.
            tx.addInput(Sha256Hash.wrap(unspentOutputs.txHash), unspentOutputs.txOutputN.toLong(), ScriptBuilder.createOutputScript(Address.fromString(params, unspentOutputs.address)))
            totalInputValue = totalInputValue.add(unspentOutputs.txValue)
        }

        var toTotalValue = BigDecimal.ZERO
        // 添加消费输出
        for (output in mOutputs) {
            tx.addOutput(Coin.parseCoin(output.value.toString()), Address.fromString(params, output.address))
            toTotalValue = toTotalValue.add(output.value)
        }
        val t = toTotalValue.add(fee)
        val total = Coin.parseCoin(t.toString())
        val totalInput = Coin.parseCoin(totalInputValue.toString())

        // 计算和分配找零
        val changeValue = totalInput.subtract(total).value

        // Returns null when the inputs cannot cover the receivers plus the fee.
        if (changeValue < 0) {
            return null
        }

        // Change under 546 units gets no output and adds to the fee.
        if (changeValue >= 546) {
            tx.addOutput(Coin.valueOf(changeValue), Address.fromString(params, firstSrcAddress))
        }
        // 最终构造的交易实例
        return BaseTransaction(tx)
    }


    /**
     * One WIF key signs every input, and it must be encoded for the Dash network that matches
     * testNet. verify then checks the finished transaction before it is marked as a user payment
     * and hex-encoded.
     */
    override fun signTransaction(baseTrx: BaseTransaction<Transaction>?, privateKey: String?, testNet: Boolean, vararg extraPrams: Any?): String {

        val rawTx = baseTrx!!.transactionObject
        val parameters = if (testNet) DashcoinTestNet3Params() else DashcoinMainNetParams()
        for (i in rawTx!!.inputs.indices) {
            val myECKey = DumpedPrivateKey.fromBase58(parameters, privateKey).key
            val one = rawTx.getInput(i.toLong())
            val txSig = myECKey.sign(rawTx.hashForSignature(i, one.scriptSig, Transaction.SigHash.ALL, false))

            val scriptSig = ScriptBuilder.createInputScript(TransactionSignature(txSig, Transaction.SigHash.ALL, false), myECKey)

            one.scriptSig = scriptSig
        }
        // 效验交易是否可以
        rawTx.verify()
        // 标记交易用途
        rawTx.purpose = Transaction.Purpose.USER_PAYMENT
        // 签名完成
        return Hex.toHexString(rawTx.bitcoinSerialize())
    }

    companion object {

        @JvmStatic
        fun main(args: Array<String>) {
            // Only constructs a helper and does nothing else.
            CoinDashHelper()
        }
    }

}
