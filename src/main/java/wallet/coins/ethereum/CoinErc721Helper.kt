/*
 * Builds unsigned contract calls for an ERC721 token. One is a safeTransferFrom that moves a token
 * id from the sender to the recipient; the other is a mint of a token id to the recipient with a
 * fixed URI string. Both read contract address, nonce, gas price, gas limit and token id from the
 * extra arguments in that order. Both send ABI-encoded call data to the contract with no native
 * coin. Signing comes from CoinEthHelper, so the Ethereum chain ids apply.
 */
package wallet.coins.ethereum

import java.math.BigDecimal
import java.math.BigInteger
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.Utf8String
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.RawTransaction
import org.web3j.utils.Convert
import wallet.coins.AddressGenerator
import wallet.domain.BaseTransaction

class CoinErc721Helper : CoinEthHelper() {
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
        val contractAddress: String = extraPrams[0] as String
        val nonce: BigInteger = extraPrams[1] as BigInteger
        val gasPrice: BigInteger = extraPrams[2] as BigInteger
        val gasLimit: BigInteger = extraPrams[3] as BigInteger
        // The token id is read as a boxed Int and widened to a Long for Uint256, so only ids up to
        // Int.MAX_VALUE can be given here.
        val tokenId: Int = extraPrams[4] as Int
        // Unlike a fungible transfer, the owner address is an argument of the call itself. Under
        // the ERC721 standard, fromAddress must be the current owner or an account approved to
        // move the token.
        val function = Function("safeTransferFrom",
            listOf(Address(fromAddress),Address(toAddress), Uint256(tokenId.toLong())),
            listOf<TypeReference<*>>(object : TypeReference<Type<*>>() {}))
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

    /**
     * Encodes mint(address, uint256, string) for the recipient and token id. The string argument
     * is a fixed literal, so every token minted through this method gets the same value.
     */
    fun mint(fromAddress: String?,
             toAddress: String?,
             value: BigDecimal?,
             fee: BigDecimal?,
             memo: String?,
             testNet: Boolean,
             vararg extraPrams: Any?):BaseTransaction<RawTransaction> {
        val contractAddress: String = extraPrams[0] as String
        val nonce: BigInteger = extraPrams[1] as BigInteger
        val gasPrice: BigInteger = extraPrams[2] as BigInteger
        val gasLimit: BigInteger = extraPrams[3] as BigInteger
        val tokenId: Int = extraPrams[4] as Int
        val function = Function("mint",
            listOf(Address(toAddress), Uint256(tokenId.toLong()),
                Utf8String("https://img.lianzhixiu.com/uploads/allimg/220604/1-2206041513360-L.jpg")),
            listOf<TypeReference<*>>(object : TypeReference<Type<*>>() {}))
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
            val coinErc20Helper =  CoinErc721Helper()

            // Demo that mints token id 6 using nonce 6 and a 3000000 gas limit. It then signs with
            // testnet chain id 4 and prints the hex.
            val transaction = coinErc20Helper.mint(
                "0xc2f8cf232402ed267fb19d523fb3dba8f67ef1f9",
                "0xc2f8cf232402ed267fb19d523fb3dba8f67ef1f9",
                BigDecimal.valueOf(1),
                BigDecimal.valueOf(1),
                "",
                true,
                "0x1C2D44b8DAEE8abb4c56E3C530d7AB41D5dC4E07",
                BigInteger.valueOf(6),
                Convert.toWei(BigDecimal.valueOf(1.500000021e-09), Convert.Unit.ETHER).toBigInteger(),
                BigInteger.valueOf(3000000),
                6
            )

            val signTransaction = coinErc20Helper.signTransaction(
                transaction,
                "YOUR_PRIVATE_KEY",
                true
            )

            println(signTransaction)
        }
    }

}
