/*
 * Decides whether a coin group builds its main-currency coin before or after its tokens.
 */
package com.dortara.common.controllers

enum class BuildOrderStrategy {
    // 主网币种优先
    MAINNET_FIRST,
    // 合约币种优先
    TOKEN_FIRST,
}
