/*
 * Builds unsigned token transfers for CoinType.HRC20 by encoding transfer(address,uint256) as call
 * data in a RawTransaction addressed to the token contract. Signing falls to the inherited
 * CoinHtHelper.signTransaction.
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

import wallet.coins.AddressGenerator.CoinType
import wallet.common.util.TokenConverter
import wallet.domain.BaseTransaction

class CoinHrc20Helper : CoinHtHelper() {
    override fun getCoin(): CoinType {
        return CoinType.HRC20;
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
        // The order is fixed: contract address, nonce, gas price, gas limit, decimals. Missing
        // entries or mismatched types fail here with an exception.
        val tokenAddress = extraPrams[0] as String;
        val nonce = extraPrams[1] as BigInteger;
        val feePrice = extraPrams[2] as BigInteger;
        val gasLimit = extraPrams[3] as BigInteger;
        val decimals = extraPrams[4] as Int;
        val uint256 = Uint256.DEFAULT;
        // Throws on a null value. TokenConverter scales the amount by decimals into the integer
        // passed as uint256.
        val valueInt = TokenConverter.tokenBigDecimalToBigInteger(value!!, decimals);
        val inputParameters = listOf(Address(toAddress), Uint256(valueInt));
        val outputParameters = listOf(object : TypeReference<Type<*>>() {});
        val function = Function("transfer", inputParameters, outputParameters);
        // Only the inputs shape the encoding: a 4-byte selector followed by the 32-byte padded
        // address and the 32-byte amount.
        val encodeFuncData = FunctionEncoder.encode(function);

        // The transaction targets tokenAddress with zero native value. The toAddress parameter
        // appears only inside the encoded call.
        val rawTransaction = RawTransaction.createTransaction(nonce, feePrice, gasLimit, tokenAddress, encodeFuncData);
        return BaseTransaction(rawTransaction);
    }
}
