/*
 * Defines an ORMLite-mapped wallet transaction record, with status and type codes in the companion
 * and persisted columns for addresses, amounts, fees, timestamps and chain-specific data. Amounts
 * and fees are stored twice, as doubles and as strings. The decimal getters prefer the string and
 * fall back to the double, and feeNeed builds on feeDecimal. The two type predicates combine the
 * currency code with the type column. Equality and hashing use recordId alone.
 */
package com.dortara.common.db

import com.dortara.common.utils.bip44.GoCoinHelper
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import org.web3j.utils.Convert
import wallet.common.constant.Constants
import java.math.BigDecimal

open class Transaction {
    companion object {
        /**
         * Lifecycle codes for the status column; its column default of 0 makes a row without an
         * explicit status read as WAITING_BUILD.
         */
        const val WAITING_BUILD = 0
        const val WAITING_BROADCAST = 1
        const val WAITING_CONFIRM = 2

        const val SUCCESS = 3
        const val FAILED = 4
        const val CANCELED = 5

        const val TYPE_COMMON = 0 // 普通交易
        const val TYPE_STAKE = 10
        const val TYPE_BUY_RAM = 11 // EOS 购买ram
        const val TYPE_REFUND = 12 // EOS 赎回
        const val TYPE_SELL_RAM = 13 // EOS 卖ram
        const val TYPE_NFT_BATCH = 14 // nft 一次性转多个
        const val TYPE_STAKE_FOR_BANDWIDTH = 15
        const val TYPE_STAKE_FOR_ENERGY = 16
        const val TYPE_REDEEM_BANDWIDTH_V1 = 17
        const val TYPE_REDEEM_ENERGY_V1 = 18
        const val TYPE_REDEEM_BANDWIDTH_V2 = 19
        const val TYPE_REDEEM_ENERGY_V2 = 20
        const val TYPE_RECLAIM_TRX = 21 // 回收到期TRX
        const val TYPE_DELEGATE_BANDWIDTH = 22 // TRX 抵押bandwidth
        const val TYPE_DELEGATE_ENERGY = 23 // TRX 抵押energy
        const val TYPE_UNDELEGATE_BANDWIDTH = 24    // TRX 解抵押bandwidth
        const val TYPE_UNDELEGATE_ENERGY = 25       // TRX 解抵押energy
        const val TYPE_ACTIVE_ACCOUNT = 26       // TRX 激活账号

        const val TYPE_BTC_BATCH_TRANSFER = 30    // 批量转账
        const val TYPE_XRP_REQUIRE_DESTINATION_TAG = 31 // XRP 强制要求目标地址必须要有标签
        const val TYPE_XRP_OPTION_DESTINATION_TAG = 32 // XRP 可选传入目标地址标签

        /** solana **/
        const val TYPE_SOL_CREATE_NONCE_ACCOUNT = 33 // 新建nonce account
        const val TYPE_SOL_NONCE_ACCOUNT_WITHDRAW = 34 // nonce account 赎回
    }

    @DatabaseField(columnName = "id", generatedId = true, index = true, indexName = "index_t_record_id")
    var id = 0

    /**
     * equals and hashCode compare only recordId, so changing it on an object held in a hash set or
     * map breaks lookups.
     */
    @DatabaseField(columnName = "record_id", index = true, indexName = "index_data_record_id")
    var recordId: String = ""

    /**
     * Shares indexName with currency, so ORMLite builds one index over both columns.
     */
    @DatabaseField(columnName = "status", defaultValue = "0", index = true, indexName = "index_status_currency")
    var status = 0

    @DatabaseField(columnName = "target_address", index = true, indexName = "index_target_address")
    var targetAddress: String = ""

    @DatabaseField(columnName = "source_address")
    var sourceAddress: String? = null

    @DatabaseField(columnName = "amount")
    var amount = 0.0

    @DatabaseField(columnName = "fee")
    var fee = 0.0

    @DatabaseField(columnName = "actual_fee")
    var actualFee = 0.0

    @DatabaseField(columnName = "accuracy", defaultValue = "-1")
    var accuracy: Int? = -1

    /**
     * The default "0" here and in the column means not set, and amountDecimal then reads the
     * amount double instead.
     */
    @DatabaseField(columnName = "amount_str", defaultValue = "0")
    var amountStr: String? = "0"

    @DatabaseField(columnName = "fee_str", defaultValue = "0")
    var feeStr: String? = "0"

    @DatabaseField(columnName = "currency", index = true, indexName = "index_status_currency")
    var currency: String? = null

    /**
     * Reading falls back to currency when the stored name is null or empty, so a row with currency
     * "TRX" and no name reports "TRX".
     */
    @DatabaseField(columnName = "currency_name")
    var currencyName: String? = null

        get() = if (field.isNullOrEmpty()) {
            currency
        } else field

    /**
     * Each timestamp defaults to construction time in epoch milliseconds; ORMLite overwrites it
     * with the stored value when loading a row.
     */
    @DatabaseField(columnName = "broadcast_time")
    var broadcastTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "transaction_time")
    var transactionTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "confirm_time")
    var confirmTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "create_time")
    var createTime: Long = System.currentTimeMillis()

    @DatabaseField(columnName = "memo")
    var memo: String? = null

    @DatabaseField(columnName = "hash", index = true, indexName = "index_record_hash", width = 128)
    var hash: String? = null

    @DatabaseField(columnName = "resend", defaultValue = "0")
    var isResend: Boolean = false

    @DatabaseField(columnName = "error_log")
    var errorLog: String? = null

    @DatabaseField(columnName = "accelerate", defaultValue = "0")
    var accelerate: Boolean = false

    @DatabaseField(columnName = "block_number")
    var blockNumber: Int? = null

    @DatabaseField(columnName = "unspent_min_value")
    var unspentMinValue: String? = "0"

    @DatabaseField(columnName = "hex_str", dataType = DataType.LONG_STRING)
    var hexStr: String? = null

    // 额外数据
    @DatabaseField(columnName = "extra_data", dataType = DataType.LONG_STRING)
    var extraData: String? = null

    // 含有nft id 的 交易, 交易额外信息
    @DatabaseField(columnName = "tokenId")
    var tokenId: String? = null

    // nft 批量交易信息
    open var nftBatchData: String? = null

    //one or many more flags
    @DatabaseField(columnName = "flag")
    var flag: String? = null

    /**
     * For example, amountStr "1.25" gives 1.25 even if amount is 0.0, while "0", "" or null gives
     * amount converted, so 2.0 stays 2.0. "0.0" is not equal to "0", so it is used as is; a
     * non-numeric string throws NumberFormatException.
     */
    val amountDecimal: BigDecimal
        get() = when {
            !amountStr.isNullOrEmpty() && amountStr != "0" -> amountStr!!.toBigDecimal()
            else -> amount.toBigDecimal()
        }

    val feeDecimal: BigDecimal
        get() = when {
            !feeStr.isNullOrEmpty() && feeStr != "0" -> feeStr!!.toBigDecimal()
            else -> fee.toBigDecimal()
        }

    /**
     * currency must be non-null, or the !! throws. For currencies GoCoinHelper classes as
     * Ethereum, feeDecimal is treated as a per-gas price in wei, multiplied by the ERC20 or ETH
     * gas limit and divided by 10^18. A price of 1000000000 with a limit of 100000 gives 0.0001.
     * Other currencies return feeDecimal unchanged.
     */
    val feeNeed: BigDecimal
        get() = when {
            GoCoinHelper.isEthereum(currency!!) -> {
                if (!GoCoinHelper.isMainCurrency(currency!!)) {
                    Convert.fromWei(feeDecimal.multiply(BigDecimal(Constants.GasLimit.ERC20)), Convert.Unit.ETHER)
                } else {
                    Convert.fromWei(feeDecimal.multiply(BigDecimal(Constants.GasLimit.ETH)), Convert.Unit.ETHER)
                }
            }
            else -> feeDecimal
        }

    @DatabaseField(columnName = "tee_trans_id")
    var teeTransId: String? = ""

    /**
     * A null type matches neither predicate below.
     */
    @DatabaseField(columnName = "trx_type")
    var type: Int? = 0

    /**
     * True only when the currency is exactly TRX, EOS or SOL and the type is one of the listed
     * stake, RAM, refund, redeem, reclaim or nonce-account codes. The TRX delegate and activation
     * codes are left to isTrxDelegateTransaction.
     */
    fun isStakingTransaction(): Boolean {
        return listOf("TRX", "EOS", "SOL").contains(currency) && listOf(
            TYPE_STAKE,
            TYPE_BUY_RAM,
            TYPE_REFUND,
            TYPE_SELL_RAM,
            TYPE_STAKE_FOR_BANDWIDTH,
            TYPE_STAKE_FOR_ENERGY,
            TYPE_REDEEM_BANDWIDTH_V1,
            TYPE_REDEEM_BANDWIDTH_V2,
            TYPE_REDEEM_ENERGY_V1,
            TYPE_REDEEM_ENERGY_V2,
            TYPE_RECLAIM_TRX,
            TYPE_SOL_CREATE_NONCE_ACCOUNT,
            TYPE_SOL_NONCE_ACCOUNT_WITHDRAW
        ).contains(type)
    }

    /**
     * 一些抵押相关接口
     */
    fun isTrxDelegateTransaction(): Boolean {
        // Matches the delegate, undelegate and account-activation codes, and only for currency
        // TRX.
        return listOf(
            TYPE_DELEGATE_BANDWIDTH,
            TYPE_DELEGATE_ENERGY,
            TYPE_UNDELEGATE_BANDWIDTH,
            TYPE_UNDELEGATE_ENERGY,
            TYPE_ACTIVE_ACCOUNT
        ).contains(type) && listOf("TRX").contains(currency)
    }

    @DatabaseField(columnName = "trx_ext_data")
    var trxExtData: String? = ""

    @DatabaseField(columnName = "tx_params")
    var txParams: String? = ""

    @DatabaseField(columnName = "refund_status")
    var refundStatus: Int? = null

    @DatabaseField(columnName = "priority", defaultValue = "0")
    var priority: Int = 0

    @DatabaseField(columnName = "nonce")
    var nonce: Long? = null

    /**
     * Objects are equal only with the same runtime class and recordId, so a subclass instance
     * never equals a plain Transaction; id, hash and every other column are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (javaClass !== other?.javaClass) {
            false
        } else {
            val row = other as Transaction
            this.recordId == row.recordId
        }
    }

    override fun hashCode(): Int {
        return recordId.hashCode()
    }
}
