/*
 * Defines the string codes that report why building, signing or broadcasting a transaction failed,
 * and the helpers built on them. serverErrorCodeToLocal turns numeric server codes into these
 * local codes and falls back to BROADCAST_ERROR. BROADCAST_ERROR_CAN_HANDLE gathers six of the
 * codes it returns, and ERROR_LOG_MSG_MAP gives each value a Chinese log message. Several
 * constants share one value, so a code string alone cannot tell which of them was meant.
 */
package com.dortara.common.utils

@Suppress("MemberVisibilityCanBePrivate")
object BuildStatus {


    /**
     * Each value is a decimal string, and ERROR_LOG_MSG_MAP keys on that exact text.
     */
    const val INSUFFICIENT_BALANCE = "0"                // 余额不足
    const val INSUFFICIENT_FEE = "1"                    // 矿工费不足
    const val FAILT_TO_GET_FEE = "2"                    // 矿工费获取失败
    const val FAILT_TO_GET_BALANCE = "3"                // 余额获取失败
    const val FAILT_TO_GET_EXTRA_DATA = "4"             // 附加数据获取失败
    const val BUILD_TRANSACTION_FAILED = "5"            // 交易构建异常
    const val SIGN_ERROR = "6"                          // 签名错误
    const val BROADCAST_ERROR = "7"                     // 广播异常
    const val BROADCAST_FAILED = "8"                    // 广播失败
    const val EOS_ACCOUNT_NONE = "9"                    // EOS无账号
    /**
     * HAS_BROADCAST_FAILED_DATA and NONCE_TOO_LOW both use "10", so any equality or map check
     * treats them as one code.
     */
    const val HAS_BROADCAST_FAILED_DATA = "10"          // 有广播失败数据
    const val BALANCE_NOT_ENOUGH_TO_STAKE = "11"        // 余额不足质押
    /**
     * Same value as BALANCE_NOT_ENOUGH_TO_STAKE; likewise "12", "13" and "14" below each carry
     * both an EOS code and a broadcast code.
     */
    const val USED_UNSPENT = "11"
    const val NONCE_TOO_LOW = "10"
    const val EOS_STAKE_TRANSACTION_ERROR = "12"        // 质押交易失败
    const val NON_EXIST_UNSPEND = "12"
    const val EOS_BUY_RAM_TRANSACTION_ERROR = "13"      // 购买内存交易失败
    const val INVALID_REFERENCE = "13"
    const val EOS_CPU_NET_NOT_ENOUGH = "14"             // CPU或NET资源不足
    const val BROADCAST_INSUFFICIENT_BALANCE = "14"
    const val EOS_RAM_NOT_ENOUGH = "15"                 // 内存资源不足
    /**
     * EOS_GET_RES_CONFIG_ERROR is "17" and EOS_GET_RES_ERROR is "16", the reverse of their
     * declaration order.
     */
    const val EOS_GET_RES_CONFIG_ERROR = "17"           // 获取资源配置失败
    const val EOS_GET_RES_ERROR = "16"                  // 获取资源余额失败
    const val FEE_OUT_OF_LIMIT = "18"                   // 矿工费超过设定上限
    const val DECODE_TRANSACTION_FAILED = "19"          // 解析交易失败
    const val GET_SOURCE_TOKEN_ACCOUNT_ERROR = "20"     // 获取发币账号失败
    const val GET_DEST_TOKEN_ACCOUNT_ERROR = "21"       // 获取收币账号失败
    const val ESTIMATE_GAS_ERROR = "22"                 // 估算Gas失败
    const val ORDER_CANCELED = "23"                     // 交易取消
    const val TX_OUT_OF_TIME = "24"                     // 交易过期
    const val RETRY_INSUFFICIENT_BAL = "25"             // 矿工费余额不足
    const val BANDWIDTH_NOT_ENOUGH = "26"               // 带宽不足
    const val ENERGY_NOT_ENOUGH = "27"                   // 能量不足
    const val RES_GET_FAILED = "28"                     // 获取资源失败
    const val HAS_UNCOMPLETE_ACCOUNT_CREATE_TX = "29"   // 收币地址有未完成的代币账号创建交易
    const val RETRY_MISSING_INPUTS = "30"             // 错误的Inputs数据，等待重试
    const val ACCOUNT_NOT_ACTIVED = "31"                // 账号未激活
    const val GET_ENERGY_SPENT_FAILED = "32"            // 能量用量获取失败
    const val GET_TRX_FEE_CONFIG_FAILED = "33"          // 获取TRX费用配置失败
    const val FAILED_GET_FEE_LIMIT = "34"               // 获取矿工费上限失败
    const val RES_POOL_DELEGATE_RES_FAILED = "35"       // 资源池代理失败
    const val FAILED_GET_RES_MODE = "36"                // 获取资源使用模式失败
    const val RES_DELEGATE_LOCKED_BY_ADDRESS = "37"     // 同地址其他记录占用资源中，请等待
    const val SEND_ADDR_NOT_ACTIVE = "38"               // 地址未激活
    const val CONTRACT_NOT_SUPPORT_TRANSFER = "39"      // 合约不支持直接转账
    const val ADDRESS_FORMAT_ERROR = "40"               // 地址格式有误
    const val PARAMS_ERROR = "41"                       // 交易参数有误
    const val AWAIT_NONCE_ACCOUNT_TX_CONFIRMATION = "42" //存在未确认的nonce account交易，确认后会继续完成，请等待
    const val RES_DELEGATED_AWAIT_CONFIRMATION = "43"     //申请资源代理成功，确认后会继续完成，请等待
    const val ADDRESS_HAS_UNCONFIRMED_TX = "44"         // 当前地址前一笔交易未确认,请等待
    const val SOL_TOKEN_ACCOUNT_NOT_EXISTS = "45"       // SPL token账号不存在
    const val SOL_TOKEN_ACCOUNT_ALREADY_EXISTS = "46"   // SPL token账号已存在
    const val BROADCAST_EVM_FEE_TOO_LOW = "47"           // 广播失败：矿工费过低，等待重新构建



    /**
     * Holds the values from the 30001–30006 branches of serverErrorCodeToLocal. Since "10" to "14"
     * are shared, a contains check here also accepts HAS_BROADCAST_FAILED_DATA,
     * BALANCE_NOT_ENOUGH_TO_STAKE and the EOS stake, RAM and CPU/NET codes.
     */
    val BROADCAST_ERROR_CAN_HANDLE = arrayOf(
        NONCE_TOO_LOW,
        ORDER_CANCELED,
        USED_UNSPENT,
        NON_EXIST_UNSPEND,
        INVALID_REFERENCE,
        BROADCAST_INSUFFICIENT_BALANCE,
    )

    /**
     * A null code matches no branch and, like any unlisted number, returns BROADCAST_ERROR ("7").
     * For example, 30003 gives NON_EXIST_UNSPEND, "12".
     */
    fun serverErrorCodeToLocal(code: Int?): String {
        return when (code) {

            30001 -> NONCE_TOO_LOW
            30002 -> USED_UNSPENT
            30003 -> NON_EXIST_UNSPEND
            30004 -> INVALID_REFERENCE
            30005 -> BROADCAST_INSUFFICIENT_BALANCE
            30006 -> ORDER_CANCELED
            // The 3097–3101 range maps onto build-time codes; for example, 3101 gives
            // INSUFFICIENT_FEE, "1". None of these are in BROADCAST_ERROR_CAN_HANDLE.
            3097 -> INSUFFICIENT_BALANCE
            3098 -> CONTRACT_NOT_SUPPORT_TRANSFER
            3099 -> ADDRESS_FORMAT_ERROR
            3100 -> PARAMS_ERROR
            3101 -> INSUFFICIENT_FEE

            else -> BROADCAST_ERROR
        }
    }

    /**
     * Keys are the code strings, so each shared value such as "10" keeps only the message written
     * for the constant declared first with that value. A lookup for NONCE_TOO_LOW therefore yields
     * the has-broadcast-failed-data text.
     */
    val ERROR_LOG_MSG_MAP = hashMapOf<String, String>().apply {
        put("0", "余额不足")
        put("1", "矿工费不足")
        put("2", "矿工费获取失败")
        put("3", "余额获取失败")
        put("4", "附加数据获取失败")
        put("5", "交易构建异常")
        put("6", "签名错误")
        put("7", "广播异常")
        put("8", "广播失败")
        put("9", "EOS无账号")
        put("10", "有广播失败数据")
        put("11", "余额不足质押")
        put("12", "质押交易失败")
        put("13", "购买内存交易失败")
        put("14", "CPU或NET资源不足")
        put("15", "内存资源不足")
        put("17", "获取资源配置失败")
        put("16", "获取资源余额失败")
        put("18", "矿工费超过设定上限")
        put("19", "解析交易失败")
        put("20", "获取发币账号失败")
        put("21", "获取收币账号失败")
        put("22", "估算Gas失败")
        put("23", "交易取消")
        put("24", "交易过期")
        put("25", "矿工费余额不足")
        put("26", "带宽不足")
        put("27", "能量不足")
        put("28", "获取资源失败")
        // Insertion order has no effect on a HashMap, so putting "30" before "29" changes nothing.
        put("30", "错误的Inputs数据，等待重试")
        put("29", "收币地址有未完成的代币账号创建交易")
        put("31", "账号未激活")
        put("32", "能量用量获取失败")
        put("33", "获取TRX费用配置失败")
        put("34", "获取矿工费上限失败")
        put("35", "资源池代理失败")
        put("36", "获取资源使用模式失败")
        put("37", "同地址其他记录占用资源中，请等待")
        put("38", "地址未激活")
        put("39", "合约不支持直接转账")
        put("40", "地址格式有误")
        put("41", "交易参数有误")
        put("42", "存在未确认的nonce account交易，确认后会继续完成，请等待")
        put("43", "申请资源代理成功，确认后会继续完成，请等待")
        put("44", "当前地址前一笔交易未确认,请等待")
        put("45", "SPL token账号不存在")
        put("46", "SPL token账号已存在")
        put("47", "广播失败：矿工费过低，等待重新构建")
    }
}
