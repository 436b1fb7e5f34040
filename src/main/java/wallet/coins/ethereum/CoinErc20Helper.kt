/*
 * Builds ERC20 token transfers as unsigned raw transactions, which are signed by the inherited
 * CoinEthHelper method with the Ethereum chain ids. The amount is scaled with the token decimals
 * and placed in an ABI-encoded transfer call. That call data is sent to the token contract with no
 * native coin attached. A demo entry point builds, signs and prints one transfer.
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
import org.web3j.utils.Convert
import wallet.coins.AddressGenerator
import wallet.common.util.TokenConverter
import wallet.domain.BaseTransaction

class CoinErc20Helper : CoinEthHelper() {
    override fun getCoin(): AddressGenerator.CoinType {
        return AddressGenerator.CoinType.ERC20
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
        // Extra arguments in order: contract address, nonce, gas price, gas limit, then token
        // decimals as a boxed Int. A missing entry or a different type throws.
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
        // FunctionEncoder returns hex call data: the four-byte selector of
        // transfer(address,uint256) followed by one 32-byte word for the address and one for the
        // amount.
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

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val coinErc20Helper =  CoinErc20Helper()

            // Demo call with 6 token decimals, nonce 6 and a gas limit of 150000. The gas price of
            // 1.500000021e-9 ether is turned by Convert into 1500000021 wei.
            val transaction = coinErc20Helper.createTransaction(
                "0x36b991D3516F1a8f77Db002D1E66A02636F25823",
                "0x84t0w275yK7c6iGH91B5uM2tZ015392C33252444",
                BigDecimal.valueOf(1),
                BigDecimal.valueOf(1),
                "",
                true,
                "0xe7b0d9104aec8ea4ec6a02dfc5ae5180f9f78f95",
                BigInteger.valueOf(6),
                Convert.toWei(BigDecimal.valueOf(1.500000021e-09), Convert.Unit.ETHER).toBigInteger(),
                BigInteger.valueOf(150000),
                6
            )

            // Passing true for testNet makes the inherited signer use chain id 4.
            val signTransaction = coinErc20Helper.signTransaction(
                transaction,
                "YOUR_PRIVATE_KEY",
                true
            )

            println(signTransaction)
        }
    }

}
