/*
 * Wraps a Tron contract message into an unsigned Chain.Transaction whose timing, fee limit, memo
 * and reference-block fields come from a recent block. The caller supplies a contract builder and
 * its matching contract type. createTransaction packs and fills the raw data, then setReference
 * stamps the block reference. The signature later covers this raw data, so nothing may change
 * after signing.
 */
package wallet.transaction.tron

import cn.hutool.core.util.StrUtil

import com.google.protobuf.Any
import com.google.protobuf.ByteString
import com.google.protobuf.Message

import java.math.BigDecimal

import org.tron.tronj.proto.Chain
import org.tron.tronj.utils.Convert

import wallet.common.util.ByteArrayUtil
import wallet.domain.TronscanBlock

object TransactionCreator {
    /**
     * 创建交易
     * @param builder 需要构造交易的Builder
     * @param contractType 交易类型
     * @param block 当前区块信息
     * @param feeLimit 手续费上限,单位为TRX
     * @return 交易
     */
    fun createTransaction(
        builder: Message.Builder, contractType: Chain.Transaction.Contract.ContractType?, block: TronscanBlock,
        feeLimit: BigDecimal?
    ): Chain.Transaction? {
        // Passing a null memo makes the data field empty bytes.
        return createTransaction(builder, contractType, block, feeLimit, null)
    }


    /***
     * 创建交易
     * @param builder 需要构造交易的Builder
     * @param contractType 交易类型
     * @param block 当前区块信息
     * @param feeLimit 手续费上限,单位为TRX
     * @param memo 备注
     * @return 交易
     */
    fun createTransaction(
        builder: Message.Builder, contractType: Chain.Transaction.Contract.ContractType?, block: TronscanBlock,
        feeLimit: BigDecimal?, memo: String?
    ): Chain.Transaction? {
        val transactionRawBuilder = Chain.Transaction.newBuilder()
        val transferContractBuilder = Chain.Transaction.Contract.newBuilder()
        // Any failure while building or packing the supplied message returns null instead of
        // throwing.
        try {
            transferContractBuilder.setParameter(Any.pack(builder.build()))
        } catch (e: Exception) {
            return null
        }
        val timestamp = block.blockTimestamp
        val number = block.blockNumber
        val hash = block.blockId
        transferContractBuilder.setType(contractType)
        // Expiration is one hour after the block's timestamp, not after the local clock, so block
        // time 1000000 ms gives 4600000. The fee limit is converted from TRX to sun, so 10 TRX
        // becomes 10000000.
        transactionRawBuilder.rawDataBuilder.addContract(transferContractBuilder).setTimestamp(
            System.currentTimeMillis()
        )
            .setExpiration(timestamp!! + 3600000)
            .setFeeLimit(Convert.toSun(feeLimit, Convert.Unit.TRX).toLong())
            .setData(ByteString.copyFromUtf8(if (StrUtil.isBlank(memo)) "" else memo))
        return setReference(transactionRawBuilder.build(), number, hash)
    }


    /***
     * 出块参考值
     * @param transaction 待出块交易
     * @param blockHeight 区块高度
     * @param blockHash 区块hash
     * @return 参考值
     */
    fun setReference(
        transaction: Chain.Transaction,
        blockHeight: Long?,
        blockHash: String?
    ): Chain.Transaction {
        val b = ByteArrayUtil.fromLong(blockHeight!!)
        // This follows Tron's reference-block rule: it uses bytes 8 to 16 of the block ID and the
        // last two bytes of the height, so a null height throws at the !! above.
        val rawData = transaction.rawData.toBuilder()
            .setRefBlockHash(
                ByteString.copyFrom(
                    ByteArrayUtil.subArray(
                        ByteArrayUtil.fromHexString(blockHash),
                        8, 16
                    )
                )
            )
            .setRefBlockBytes(ByteString.copyFrom(ByteArrayUtil.subArray(b, 6, 8)))
            .setRefBlockNum(blockHeight).build()
        return transaction.toBuilder().setRawData(rawData).build()
    }
}
