/*
 * Builds, signs and parses Bitcoin transactions and derives addresses from HD keys, choosing
 * TestNet3 or MainNet parameters on each call from the testNet flag. createTransaction turns a
 * list of unspent outputs and a list of receivers into an unsigned bitcoinj Transaction wrapped in
 * BaseTransaction, sending any change back to the first input's address. signTransaction then
 * signs every input with one WIF key and returns the serialized transaction as hex. The
 * companion's decodeTransaction reads a raw transaction back into UnspentOutputs records, and the
 * top-level main runs the create-then-sign path on testnet with two fees.
 */
package wallet.coins.bitcoin

import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList

import org.bitcoinj.core.Address
import org.bitcoinj.core.Coin
import org.bitcoinj.core.DumpedPrivateKey
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.core.SegwitAddress
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.core.Utils
import org.bitcoinj.crypto.DeterministicKey
import org.bitcoinj.crypto.TransactionSignature
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params
import org.bitcoinj.script.ScriptBuilder
import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.CipherException

import wallet.coins.AbsCoinService
import wallet.coins.AddressGenerator
import wallet.common.util.TokenConverter
import wallet.domain.BaseTransaction
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs
import wallet.domain.WalletAddress

open class CoinBtcHelper : AbsCoinService<Transaction>() {
    /**
     * Reads extraPrams[0] as the List<UnspentOutputs> to spend and extraPrams[1] as the
     * List<BtcReceiver> to pay, and an empty input list fails at index 0. Amounts are in coins and
     * become satoshis through Coin.parseCoin. Change is total inputs minus receivers minus fee,
     * e.g. an input of 0.01600760 paying 0.001 with a fee of 0.0000056 gives 1600760 − 100560 =
     * 1500200 satoshis.
     */
    override fun createTransaction(fromAddress: String?, toAddress: String?, value: BigDecimal?, fee: BigDecimal?, memo: String?, testNet: Boolean, vararg extraPrams: Any?): BaseTransaction<Transaction>? {
        val params = if (testNet) TestNet3Params.get() else MainNetParams.get()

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
            // bitcoinj stores this previous output script as the input's scriptSig, and
            // signTransaction hashes that scriptSig when signing, so it must be the script of the
            // address that owns the spent output.
            tx.addInput(Sha256Hash.wrap(unspentOutputs.txHash), unspentOutputs.txOutputN.toLong(), ScriptBuilder.createOutputScript(Address.fromString(params, unspentOutputs.address)))
            totalInputValue = totalInputValue.add(unspentOutputs.txValue)
        }

        var toTotalValue = BigDecimal.ZERO
        // 添加消费输出
        for (output in mOutputs) {
            tx.addOutput(Coin.parseCoin(output.value.toString()), Address.fromString(params, output.address))
            toTotalValue = toTotalValue.add(output.value)
        }
        // The fee is added on top of the receivers' sum, so the caller passes an absolute fee in
        // coins, not a rate.
        val t = toTotalValue.add(fee)
        val total = Coin.parseCoin(t.toString())
        val totalInput = Coin.parseCoin(totalInputValue.toString())

        // 计算和分配找零
        val changeValue = totalInput.subtract(total).value

        // When the inputs cannot cover the receivers plus the fee, the result is null rather than
        // a transaction, so callers must check for null before signing.
        if (changeValue < 0) {
            return null
        }

        // Change below 546 satoshis gets no output, so that remainder becomes extra fee, while any
        // amount from 546 up goes back to the first input's address.
        if (changeValue >= 546) {
            tx.addOutput(Coin.valueOf(changeValue), Address.fromString(params, firstSrcAddress))
        }
        // 最终构造的交易实例
        return BaseTransaction(tx)
    }


    /**
     * 签名交易并返回16进制字串
     *
     * @param transaction 原始交易信息
     * @param privateKey  私钥，WIF 格式
     * @return 交易数据
     */
    override fun signTransaction(transaction: BaseTransaction<Transaction>?, privateKey: String?, testNet: Boolean, vararg extraPrams: Any?): String {
        val rawTx = transaction!!.transactionObject
        val params = if (testNet) TestNet3Params.get() else MainNetParams.get()
        // 每笔交易由“收入和输出”组成，每笔“输入”都包含一个“签名脚本”
        for (i in rawTx!!.inputs.indices) {
            // The same WIF key signs every input, so all inputs must pay to that key's P2PKH
            // address. The key is decoded against params, so a testnet key used with testNet
            // false, or the reverse, throws.
            val myECKey = DumpedPrivateKey.fromBase58(params, privateKey).key

            // 获取收入
            val one = rawTx.getInput(i.toLong())
            // 签名收入
            val txSig = myECKey.sign(rawTx.hashForSignature(i, one.scriptSig,
                    Transaction.SigHash.ALL, false))
            // 创建交易签名脚本
            val scriptSig = ScriptBuilder.createInputScript(
                    TransactionSignature(txSig,
                            Transaction.SigHash.ALL, false),
                    myECKey)

            // The placeholder script is replaced by a P2PKH unlock script holding the signature
            // and public key, and SIGHASH_ALL commits the signature to all inputs and outputs.
            one.scriptSig = scriptSig
        }
        // 效验交易是否可以
        rawTx.verify()
        // 标记交易用途
        rawTx.purpose = Transaction.Purpose.USER_PAYMENT
        // 签名完成
        return Hex.toHexString(rawTx.bitcoinSerialize())
    }


    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.BTC
    }


    /**
     * Returns the legacy P2PKH address with the key's WIF and derivation path. The native SegWit
     * and P2SH-wrapped SegWit addresses are only derived and printed to standard output.
     */
    @Throws(CipherException::class)
    override fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress {
        val parameters = if (testNet) TestNet3Params.get() else MainNetParams.get()

        val key = deriveChildKey as ECKey?

        val address = LegacyAddress.fromKey(parameters, key).toString()
        // The WIF is encoded with the same network parameters, so signTransaction decodes it only
        // under the matching testNet flag.
        val privKey = deriveChildKey!!.getPrivateKeyAsWiF(parameters)

        // p2wpkh地址 生成
        val adr = SegwitAddress.fromKey(parameters, key);
        val hextoadr = adr.toString();
        println(hextoadr)

        // p2sh地址 生成
        val redeemScript = ScriptBuilder.createP2WPKHOutputScript(deriveChildKey)
        // The P2SH-wrapped form applies HASH160 to the P2WPKH output script and uses the result as
        // the script hash.
        val adr2 = LegacyAddress.fromScriptHash(parameters, Utils.sha256hash160(redeemScript.program));
        val hextoadr2 = "3开头的地址：" + adr2.toBase58();
        println(hextoadr2)
        return WalletAddress(address, privKey, deriveChildKey.pathAsString, getCoin().currency)
    }


    companion object {
        /**
         * 解析 rawTx 数据, 输出其中所有 P2PKH 输出作为 UTXO
         *
         * @param address 地址
         * @param rawHex  交易数据
         * @param testNet 是否为测试网
         * @return UTXO 列表
         */
        fun decodeTransaction(address: String?, rawHex: String?, testNet: Boolean): List<UnspentOutputs> {
            val params = if (testNet) TestNet3Params.get() else MainNetParams.get()


            return decodeTransaction(address, rawHex, params)
        }

        /**
         * 解析 rawTx 数据, 输出其中所有 P2PKH 输出作为 UTXO
         *
         * @param address 地址
         * @param rawHex  交易数据
         * @param network 网络参数
         * @return UTXO 列表
         */
        fun decodeTransaction(address: String?, rawHex: String?, network: NetworkParameters?): List<UnspentOutputs> {

            // Invalid hex, or bytes that do not parse as a transaction, make this call throw.
            val txByte = Utils.HEX.decode(rawHex)
            val tx = Transaction(network, txByte)

            val tx_hash = tx.txId.toString()
            val utxos = ArrayList<UnspentOutputs>()

            for (output in tx.outputs) {
                //Sends to a P2PKH address.
                val scriptPubKey = output.scriptPubKey
                // Keeps only outputs whose script pays to a public-key hash address and skips
                // pay-to-script-hash ones.
                if (scriptPubKey.isSentToAddress && !scriptPubKey.isPayToScriptHash) {
                    val addr = scriptPubKey.getToAddress(network)
                    if (addr != null) {
                        // Satoshis become coins with 8 decimals, e.g. 1500200 becomes 0.01500200,
                        // the units createTransaction expects for txValue. The stored output index
                        // becomes txOutputN when the record is spent later.
                        val value = TokenConverter.tokenBigIntegerToBigDecimal(BigInteger(output.value.toString()), 8)
                        utxos.add(UnspentOutputs(addr.toString(), tx_hash, output.index, value))
                    }
                }
            }

            return utxos
        }
    }

}

/**
 * Runs both testnet examples in turn, the high fee first.
 */
fun main() {
    highFee()
    lowFee()

}

private fun lowFee() {
    val unspentOutputsList = ArrayList<UnspentOutputs>()
    // Spends one testnet output worth 0.01600760 to a single receiver of 0.001 with a fee of 560
    // satoshis, which leaves 1500200 satoshis of change.
    val value = BigDecimal.valueOf(0.01600760)
    unspentOutputsList.add( UnspentOutputs("n3nFyB94N8tTGqMg76BttPob389wuHyxWG", "ccda2f42dc79718a65c93d289a95487796676cda410b0af166549c67f791f244", 1, value))
    val array = ArrayList<BtcReceiver>()
    val param = arrayOf<Any>(unspentOutputsList, array)
    val btcReceiver = BtcReceiver()
    btcReceiver.address="mnYKlrYN9fpLHgtNo5ksJFejG7SkJf3mlU"
    val vva = BigDecimal.valueOf(0.001)
    btcReceiver.value=  vva
    array.add(btcReceiver)
    val helper = CoinBtcHelper()
    // The spread param array gives the UTXO list and the receiver list in the order
    // createTransaction reads them.
    val trx = helper.createTransaction("n3nFyB94N8tTGqMg76BttPob389wuHyxWG","mnYKlrYN9fpLHgtNo5ksJFejG7SkJf3mlU",BigDecimal.valueOf(0.001),BigDecimal.valueOf(0.00000560),"",true, *param)
    val trans = helper.signTransaction(trx,"YOUR_TESTNET_WIF_PRIVATE_KEY", true)
    println(trans)
}

/**
 * Same spend as lowFee but with a 1760-satoshi fee, so change falls to 1600760 − 101760 = 1499000
 * satoshis.
 */
private fun highFee() {
    val unspentOutputsList = ArrayList<UnspentOutputs>()
    val value = BigDecimal.valueOf(0.01600760)
    unspentOutputsList.add( UnspentOutputs("n3nFyB94N8tTGqMg76BttPob389wuHyxWG", "ccda2f42dc79718a65c93d289a95487796676cda410b0af166549c67f791f244", 1, value))
    val array = ArrayList<BtcReceiver>()
    val param = arrayOf<Any>(unspentOutputsList, array)
    val btcReceiver = BtcReceiver()
    btcReceiver.address="mnYKlrYN9fpLHgtNo5ksJFejG7SkJf3mlU"
    val vva = BigDecimal.valueOf(0.001)
    btcReceiver.value=  vva
    array.add(btcReceiver)
    val helper = CoinBtcHelper()
    val trx = helper.createTransaction("n3nFyB94N8tTGqMg76BttPob389wuHyxWG","mnYKlrYN9fpLHgtNo5ksJFejG7SkJf3mlU",BigDecimal.valueOf(0.001),BigDecimal.valueOf(0.0000176),"",true, *param)
    val trans = helper.signTransaction(trx,"YOUR_TESTNET_WIF_PRIVATE_KEY", true)
    println(trans)
}
