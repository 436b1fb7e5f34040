/*
 * Builds unsigned bitcoinj transactions that spend a list of UTXOs, either as an Omni token
 * transfer or as a plain BTC payment to several receivers. Both methods add every UTXO as an input
 * and sum the UTXO values. They then add the payment outputs and send whatever is left after
 * payments and fee back to the first UTXO's address. They return null when the inputs cannot cover
 * payments plus fee, and the inputs still have to be signed before broadcast.
 */
package wallet.transaction.bitcoin

import java.math.BigDecimal

import org.bitcoinj.core.Address
import org.bitcoinj.core.Coin
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.script.Script
import org.bitcoinj.script.ScriptBuilder

import wallet.common.util.HexUtil
import wallet.domain.BtcReceiver
import wallet.domain.UnspentOutputs

object TransactionCreator {
    /**
     * 创建一笔omni转账交易,如果有多余的utxo会添加到找零地址
     * @param outputs 用于交易的utxo集合
     * @param value 转账的omni数量,交易发生额
     * @param toAddress 收款方地址
     * @param fee 手续费
     * @param network 网络参数
     * @return 交易
     */
    fun createOmniTransaction(
        outputs: List<UnspentOutputs>, value: BigDecimal, toAddress: String?, fee: BigDecimal, network: NetworkParameters?, propertyId: Int?
    ): Transaction? {
        // outputs[0] throws IndexOutOfBoundsException on an empty list, and its address receives
        // any change.
        val address = outputs[0].address
        val transaction = Transaction(network)
        var total = BigDecimal.ZERO
        for (unspentOutputs in outputs) {
            // Each input holds the P2PKH output script of its UTXO's address as its script, and
            // the signer later hashes over that script.
            transaction.addInput(
                Sha256Hash.wrap(unspentOutputs.txHash),
                unspentOutputs.txOutputN.toLong(),
                ScriptBuilder.createOutputScript(Address.fromString(network, unspentOutputs.address))
            )
            total = total.add(unspentOutputs.txValue)
        }
        val script = ScriptBuilder.createOpReturnScript(
            HexUtil.getOmniHex(value.toString(), propertyId)
        )
        // The recipient always gets a fixed 546-satoshi output, while the token amount travels in
        // the zero-value OP_RETURN output added next; the outputs are recipient, OP_RETURN, then
        // change.
        transaction.addOutput(
            Coin.valueOf(546L),
            Address.fromString(network, toAddress)
        )
        transaction.addOutput(Coin.ZERO, script)
        // Example: 100000 sat in and a fee of 0.0001 BTC (10000 sat) give 100000 - (546 + 10000) =
        // 89454 sat of change.
        val change =
            Coin.parseCoin(total.toString()).subtract(Coin.valueOf(546L) //避免粉尘交易
                .add(Coin.parseCoin(fee.toString()))).value
        if (change < 0) //转账金额超过剩余的utxo,资金不足交易失败
            return null
        // Change of 0 to 545 satoshis gets no output, so it goes to the miner on top of the fee.
        if (change >= 546L) //避免是粉尘交易
            transaction.addOutput(
                Coin.valueOf(change),
                Address.fromString(network, address)
            )
        return transaction
    }


    /**
     * 创建一笔比特币转账交易
     * @param outputs 用于交易的utxo集合
     * @param receivers 收款地址和金额集合
     * @param fee 手续费
     * @param network 网络参数
     * @return 交易
     */
    fun createBtcTransaction(
        outputs: List<UnspentOutputs>, receivers: List<BtcReceiver>, fee: BigDecimal?,
        network: NetworkParameters?
    ): Transaction? {
        val transaction = Transaction(network)
        val address = outputs[0].address
        var total = BigDecimal.ZERO
        for (unspentOutputs in outputs) {
            transaction.addInput(
                Sha256Hash.wrap(unspentOutputs.txHash),
                unspentOutputs.txOutputN.toLong(),
                ScriptBuilder.createOutputScript(Address.fromString(network, unspentOutputs.address))
            )
            total = total.add(unspentOutputs.txValue)
        }
        var receiversTotal = BigDecimal.ZERO
        for (receiver in receivers) {
            transaction.addOutput(
                Coin.parseCoin(receiver.value.toString()),
                Address.fromString(network, receiver.address)
            )
            receiversTotal = receiversTotal.add(receiver.value)
        }
        //转账+转账手续费
        val coin = Coin.parseCoin(receiversTotal.add(fee).toString())
        // Example: 50000 sat in, one receiver of 0.0004 BTC and a fee of 0.00009 BTC leave 50000 -
        // 49000 = 1000 sat, which becomes a change output; 500 sat would be dropped instead.
        val change = Coin.parseCoin(total.toString()).subtract(coin).value
        if (change < 0) return null else if (change >= 546L) transaction.addOutput(
            Coin.valueOf(change),
            Address.fromString(network, address)
        )
        return transaction
    }
}
