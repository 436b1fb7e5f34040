/*
 * Builds the TriggerSmartContract message for a TRC-20 transfer, an ABI call to transfer(address,
 * uint256) sent from the owner to the token contract. createTransferTrc20Builder assembles the
 * call, and build encodes it into the message, which then goes to TransactionCreator with the
 * matching contract type.
 */
package wallet.transaction.tron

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
import wallet.common.util.HexUtil
import wallet.common.util.TokenConverter

object Trc20TransferBuilder {
    /**
     * 创建交易构造器
     * @param ownerAddress 付款方地址
     * @param receiverAddress 收款方地址
     * @param value 转账金额
     * @param contractAddress 合约地址
     * @return 用于构造交易的builder
     */
    @Throws(Exception::class)
    fun createTransferTrc20Builder(
        ownerAddress: String?, receiverAddress: String?,
        value: BigDecimal?, contractAddress: String?, tokenDecimal: Int?
    ): Contract.TriggerSmartContract.Builder {
        // TokenConverter turns the amount into an integer using the token's decimal count, so
        // tokenDecimal must match the contract's decimals; a null value throws at the !! before
        // any encoding.
        val inputParameters = listOf<Type<*>>(
            Address(receiverAddress),
            Uint256(TokenConverter.tokenBigDecimalToBigInteger(value!!, tokenDecimal))
        )
        val outputParameters: List<TypeReference<*>> = listOf(
            object : TypeReference<Bool?>() {})
        val functionName = "transfer"
        val function = Function(
            functionName,
            inputParameters,
            outputParameters
        )
        return build(function, ownerAddress, contractAddress)
    }


    /**
     * //trc20转账需要将方法调用转变为合约 合约地址 方法名  参数  params
     * @param function 方法调用
     * @param ownerAddress 调用方地址
     * @param contractAddress 合约地址
     * @return 构建的builder
     */
    fun build(function: Function?, ownerAddress: String?, contractAddress: String?): Contract.TriggerSmartContract.Builder {
        //方法的编码
        val data = FunctionEncoder.encode(function)

        //将方法转化为合约
        val builder = Contract.TriggerSmartContract.newBuilder()
        // A null owner or contract address throws at the !! before the message is complete.
        builder.setOwnerAddress(TronAddressHelper.parseAddress(ownerAddress!!))
        builder.setContractAddress(
            TronAddressHelper.parseAddress(contractAddress!!)
        )
        // FunctionEncoder.encode returns hex of the 4-byte selector followed by the encoded
        // arguments, and this is parsed to bytes for the data field.
        builder.setData(HexUtil.parseHex(data))
        return builder
    }
}
