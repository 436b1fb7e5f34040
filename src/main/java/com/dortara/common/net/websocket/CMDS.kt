/*
 * Holds command names as compile-time string constants, so every sender and receiver compares the
 * same literal text. All fifteen values are distinct, and the object carries no state.
 */
package com.dortara.common.net.websocket

object CMDS {

    const val CMD_SYNC_PUBKEY = "sync_pubkey"
    /**
     * The value is plural "get_logs" while the constant name is singular, so match the string, not
     * the name.
     */
    const val CMD_GET_LOG = "get_logs"
    const val CMD_GET_LOG_ZIP = "get_log_zip"
    /**
     * The value "tx_accelerator" differs from the constant's wording.
     */
    const val CMD_TX_ACCELERATE = "tx_accelerator"
    const val CMD_PING = "ping"
    const val CMD_WITHDRAW_RECORDS = "withdraw_records"
    const val CMD_LOG_LEVEL = "log_level"
    const val CMD_EOS_CHARGE_RESOURCE = "api_eos_resource_trade"
    const val CMD_DISCONNECT = "disconnect"
    const val CMD_AUTHENTICATION = "authentication"
    const val CMD_AUTHENTICATION_RESULT = "auth_result"
    const val CMD_TRX_STAKE_RESOURCE = "trx_stake_resource"
    const val CMD_AUTHENTICATION_COLLECT = "collect_authentication" // 归集认证

    // 上报 tx 最终状态
    const val CMD_SYNC_TX_STATUS = "sync_txstatus"

    // Solana 生成 nonce 账号
    const val CMD_SOL_CREATE_NONCE_ACCOUNT = "sol_create_nonce_account"

}
