/*
 * Builds BEP20 token transfers as unsigned raw transactions. Signing is inherited from
 * CoinBnbHelper, so the result is signed with the BSC chain ids. The token call is an ABI-encoded
 * transfer of an amount to the recipient. It is sent as data to the token contract, not to the
 * recipient, and carries no native coin.
 */
package wallet.coins.ethereum

import java.math.BigDecimal
import java.math.BigInteger
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.RawTransaction
import wallet.coins.AddressGenerator
import wallet.common.util.TokenConverter
import wallet.domain.BaseTransaction

class CoinBep20Helper : CoinBnbHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.BEP20
    }

    override fun createTransaction(
        fromAddress: String?,
        toAddress: String?,
        value: BigDecimal?,
        fee: BigDecimal?,
        memo: String?,
        testNet: Boolean,
        vararg extraPrams: Any?
    ): BaseTransaction<RawTransaction> {
        // The extra arguments must come in this order: the contract address as a String, then
        // nonce, gas price and gas limit as BigInteger, then token decimals as a boxed Int. Too
        // few entries or other types throw before anything is built.
        val contractAddress: String = extraPrams[0] as String
        val nonce: BigInteger = extraPrams[1] as BigInteger
        val gasPrice: BigInteger = extraPrams[2] as BigInteger
        val gasLimit: BigInteger = extraPrams[3] as BigInteger
        val tokenDecimals: Int = extraPrams[4] as Int
        val inputParams = listOf(
            Address(toAddress),
            Uint256(TokenConverter.tokenBigDecimalToBigInteger(value!!, tokenDecimals))
        )

        val outputParams = listOf<TypeReference<*>>(object : TypeReference<Type<*>>() {})
        val function = Function("transfer", inputParams, outputParams)
        val data = FunctionEncoder.encode(function)
        val transaction = RawTransaction.createTransaction(
            nonce,
            gasPrice,
            gasLimit,
            contractAddress,
            data
        )
       return BaseTransaction(transaction)
    }

}
