/*
 * Builds the contract payload for TRC20 token transfers and reuses the parent's createTransaction
 * and signing flow. When that flow calls createTransferContractBuilder, the amount is scaled by
 * the token's decimals and encoded as an ABI call to transfer(address,uint256). The call is then
 * placed in a TriggerSmartContract that names the sender and the token contract.
 */
package wallet.coins.tron

import com.google.protobuf.Message

import java.math.BigDecimal

import org.tron.tronj.abi.FunctionEncoder
import org.tron.tronj.abi.TypeReference
import org.tron.tronj.abi.datatypes.Address
import org.tron.tronj.abi.datatypes.Bool
import org.tron.tronj.abi.datatypes.Function
import org.tron.tronj.abi.datatypes.Type
import org.tron.tronj.abi.datatypes.generated.Uint256
import org.tron.tronj.proto.Contract

import wallet.address.TronAddressHelper
import wallet.coins.AddressGenerator
import wallet.common.util.HexUtil
import wallet.common.util.TokenConverter

class CoinTrc20Helper : CoinTrxHelper() {

    override fun getCoin(): AddressGenerator.CoinType = AddressGenerator.CoinType.TRC20


    override fun createTransferContractBuilder(
        fromAddress: String?,
        toAddress: String?,
        amount: BigDecimal?,
        contractAddress: String?,
        tokenDecimal: Int?
    ): Message.Builder {
        // Scales the amount by tokenDecimal, which createTransaction reads from extraPrams[2]. A
        // null amount throws here.
        val tokenAmount =
            TokenConverter.tokenBigDecimalToBigInteger(amount!!, tokenDecimal)
        val params =
            listOf<Type<*>>(
                Address(
                    toAddress
                ),
                Uint256(tokenAmount)
            )
        // The Bool output type does not change the encoded call data, which depends only on the
        // function name and its input values.
        val outputParams = listOf(
            object : TypeReference<Bool>() {}
        )
        val function = Function(
            "transfer",
            params,
            outputParams
        )
        return build(function, fromAddress, contractAddress)
    }


    /**
     * Encodes the function call as hex and turns it back into bytes for the call data. It sets the
     * owner and contract addresses after TronAddressHelper parses them, and both must be non-null.
     * No call value is set here, and the fee limit comes later from createTransaction.
     */
    fun build(
        function: Function?,
        ownerAddress: String?,
        contractAddress: String?
    ): Contract.TriggerSmartContract.Builder {

        val data = FunctionEncoder.encode(function)
        val builder = Contract.TriggerSmartContract.newBuilder()
        builder.setOwnerAddress(TronAddressHelper.parseAddress(ownerAddress!!))
        builder.setContractAddress(TronAddressHelper.parseAddress(contractAddress!!))
        builder.setData(HexUtil.parseHex(data))
        return builder
    }
}
