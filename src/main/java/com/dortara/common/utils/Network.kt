/*
 * Named networks, each paired with its lowercase network identifier string.
 */
package com.dortara.common.utils

enum class Network(val network: String) {
    MAIN_NET("mainnet"),
    TEST_NET("testnet"),
    ROPSTEN("ropsten"),
    MORDOR("mordor"),
    RINKEBY("rinkeby")
}
