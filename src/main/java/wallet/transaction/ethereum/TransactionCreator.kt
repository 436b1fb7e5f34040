package wallet.transaction.ethereum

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

import wallet.common.util.TokenConverter

/**
 * Both methods return unsigned transactions, which still need to be signed with a chain id.
 */
object TransactionCreator {
    /**
     * 创建一笔erc20转账交易
     * @param to 收款方地址
     * @param value 转账个数
     * @param gasPrice 燃料费价格,单位是wei
     * @param gasLimit 燃料上限
     * @param nonce 交易次数
     * @param contractAddress 合约地址
     * @return 交易
     */
    fun createErc20Transaction(
        to: String?, value: BigDecimal?, gasPrice: BigInteger?, gasLimit: BigInteger?,
        nonce: BigInteger?, contractAddress: String?, tokenDecimal: Int?
    ): RawTransaction {
        // value must not be null. The amount is converted to the token's base units using
        // tokenDecimal.
        val inputParameters = listOf<Type<*>>(
            Address(to),
            Uint256(TokenConverter.tokenBigDecimalToBigInteger(value!!, tokenDecimal))
        )
        // The return type only matters for decoding results; encoding uses just the name and input
        // parameters.
        val outputParameters: List<TypeReference<*>> = listOf(object : TypeReference<Type<*>?>() {}) //返回值
        val functionName = "transfer"
        val function = Function(
            functionName,  // Solidity 的 function 方法映射
            inputParameters,  //转账指令
            outputParameters
        )
        //方法的编码
        val data = FunctionEncoder.encode(function)
        // The transaction is addressed to the contract with zero ether value. The token recipient
        // exists only inside data.
        return RawTransaction.createTransaction(
            nonce,  //nonce 交易次数
            gasPrice,  //gasPrice
            gasLimit,  //gasLimit
            contractAddress,  //合约地址
            data
        ) //方法代码
    }

    /**
     * 创建一笔eth转账交易
     * @param to 收款方地址
     * @param value 转账个数
     * @param gasPrice 燃料费价格,单位是wei
     * @param gasLimit 燃料上限
     * @param nonce 交易次数
     * @return 交易
     */
    fun createEthTransaction(
        to: String?, value: BigDecimal?, gasPrice: BigInteger?, gasLimit: BigInteger?,
        nonce: BigInteger?
    ): RawTransaction {
        // Converts ether to wei, for example 0.5 becomes 500000000000000000. toBigInteger drops
        // any fraction of a wei.
        return RawTransaction.createEtherTransaction(
            nonce,  //nonce
            gasPrice,  //单位 wei
            gasLimit,  //燃料上限
            to,
            Convert.toWei(value, Convert.Unit.ETHER).toBigInteger()
        )
    }
}
