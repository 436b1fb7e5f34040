package com.dortara.common.net

/**
 * Codes the server returns; values must match its codes exactly. The listing is not in numeric
 * order, and the order carries no meaning.
 */
object ResultCode {
    // 网络结果
    const val CODE_SUCCESS = 200 // 网络请求成功

    const val CODE_ORDER_CANCELED = 3032 // 订单已取消
    const val CODE_TX_OUT_OF_TIME = 3058 // 交易时效已过
    const val CODE_MISSING_INPUTS = 3081 // 缺少正确的UTXOS
    const val CODE_RES_POOL_ALREADY_DELEGATED = 3087 // 资源池 - 资源已被代理
    const val CODE_TX_NOT_EXISTS = 3070 // 交易不存在
    const val CODE_RES_POOL_INSUFFICIENT_RESOURCE = 3093 // 资源池 - 资源不足
    const val CODE_TEE_TOKEN_EXPIRED = 3103 // TEE TOKEN 过期
    const val CODE_TOKEN_ACCOUNT_NOT_EXISTS = 3123 // Token账户不存在
    const val CODE_TOKEN_ACCOUNT_ALREADY_EXISTS = 3124 // Token账户已存在
    const val CODE_EVM_FEE_TOO_LOW = 3125 // evm手续费设置太低。
}
