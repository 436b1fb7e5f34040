/*
 * Builds a TransferContract for a native TRX payment from Base58Check addresses, with the amount
 * scaled to 6 decimal places and stored as a Long.
 */
package wallet.transaction.tron

import com.google.protobuf.ByteString

import java.math.BigDecimal

import org.tron.tronj.proto.Contract
import org.tron.tronj.utils.Base58Check

import wallet.common.util.TokenConverter

object TrxTransferBuilder {
    /**
     * 创建交易构造器
     * @param fromAddress 付款方地址
     * @param toAddress 收款方地址
     * @param amount 转账金额
     * @return 用于构造交易的builder
     */
    fun createTransferContractBuilder(
        fromAddress: String?,
        toAddress: String?,
        amount: BigDecimal?
    ): Contract.TransferContract.Builder {
        //trx转账
        val builder = Contract.TransferContract.newBuilder()
        //微量 1TRX=1000000
        builder.setAmount(TokenConverter.tokenBigDecimalToBigInteger(amount!!, 6).toLong())
        // Owner and recipient are stored as raw decoded address bytes, not as Base58 strings; a
        // null amount has already thrown at the !! above.
        val fromBytes = Base58Check.base58ToBytes(fromAddress)
        val toBytes = ByteString.copyFrom(Base58Check.base58ToBytes(toAddress))
        val ownerBytes = ByteString.copyFrom(fromBytes)
        builder.setToAddress(toBytes)
        builder.setOwnerAddress(ownerBytes)
        return builder
    }
}
