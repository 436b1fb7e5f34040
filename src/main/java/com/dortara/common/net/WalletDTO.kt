package com.dortara.common.net

/**
 * The wallet key taken from a getWalletInfo result.
 */
data class WalletDTO(val key: String?) {
    companion object {
        fun create(result: ResultWalletInfo): WalletDTO {
            return WalletDTO(result.walletDTO.key)
        }
    }
}
