package com.dortara.common.services

/**
 * Used as the key that WalletEventManager groups observers under.
 */
enum class WalletEventType {
    // 网络连通相关问题
    NET_CONNECTION,
    // 网络DNS解析问题
    NET_DNS,
    // 处理线程出现问题
    THREAD,
    // 地址余额情况
    DATA
}
