/*
 * Exception whose no-argument constructor supplies a fixed default message.
 */
package com.dortara.approval.core.exception

class WalletAddressGenerateException(message: String) : Exception(message) {
    constructor() : this("本地钱包初始化失败")
}
