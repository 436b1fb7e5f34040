/*
 * Builds unsigned Omni token transfers on Bitcoin testnet or mainnet, leaving signing and
 * addresses to the inherited Bitcoin helper. Caller-supplied unspent outputs fund the transfer, a
 * 546-unit output goes to the receiver, and an OP_RETURN output carries a payload built from the
 * amount and property id. Whatever exceeds that output plus the network fee returns to the first
 * input's address when it is at least 546 units.
 */
package wallet.coins.bitcoin

import java.math.BigDecimal

import org.bitcoinj.core.Address
import org.bitcoinj.core.Coin
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.params.AbstractBitcoinNetParams
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params
import org.bitcoinj.script.Script
import org.bitcoinj.script.ScriptBuilder

import wallet.coins.AddressGenerator
import wallet.common.util.HexUtil
import wallet.domain.BaseTransaction
import wallet.domain.UnspentOutputs

class CoinOmniHelper : CoinBtcHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.OMNI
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
        val btcParams: AbstractBitcoinNetParams
        btcParams = if (testNet) {
            TestNet3Params.get()
        } else {
            MainNetParams.get()
        }
        val networkParameters = btcParams as NetworkParameters

        // The argument order here is the reverse of the Dogecoin and Litecoin helpers:
        // extraPrams[0] is the property id string and extraPrams[1] the unspent outputs.
        val unspentOutputs = extraPrams[1] as List<UnspentOutputs>
        val propertyId = extraPrams[0] as String
        // A non-numeric property id throws NumberFormatException.
        val propertyIdToInt = propertyId.toInt()
        val btcFromAddress = unspentOutputs[0].address
        val rawTransaction = Transaction(networkParameters)
        var fromAddressCoinValue = BigDecimal.ZERO
        for (unspentOutput in unspentOutputs) {
            rawTransaction.addInput(
                Sha256Hash.wrap(unspentOutput.txHash),
                unspentOutput.txOutputN.toLong(),
                ScriptBuilder.createOutputScript(
                    Address.fromString(
                        networkParameters,
                        unspentOutput.address
                    )
                )
            )
            fromAddressCoinValue = fromAddressCoinValue.add(unspentOutput.txValue)
        }
        val opReturnScript: Script
        // The payload comes from value's string form and the property id, so a null value still
        // yields a string here.
        val bytesArrayStr = HexUtil.getOmniHex(value.toString(), propertyIdToInt)
        opReturnScript = ScriptBuilder.createOpReturnScript(bytesArrayStr)
        // Dust-sized output to the receiver carries the Omni payload reference
        rawTransaction.addOutput(
            Coin.valueOf(546L),
            Address.fromString(networkParameters, toAddress)
        )
        // The OP_RETURN output carries no coins.
        rawTransaction.addOutput(Coin.ZERO, opReturnScript)
        // Surplus in smallest units: inputs of 0.001 and fee 0.0002 give 100,000 - (546 + 20,000)
        // = 79,454.
        var coinSurplus = Coin.parseCoin(fromAddressCoinValue.toString()).subtract(
            Coin.valueOf(546L).add(
                Coin.parseCoin(
                    fee.toString()
                )
            )
        ).value
        // Inputs that cannot cover the receiver output and fee give null.
        if (coinSurplus < 0) {
            return null
        }
        // A surplus of 546 or more returns as change; smaller amounts are left to the fee.
        if (coinSurplus >= 546L) {
            rawTransaction.addOutput(
                Coin.valueOf(coinSurplus),
                Address.fromString(networkParameters, btcFromAddress)
            )
        }
        return BaseTransaction(rawTransaction)
    }
}
