/*
 * Holds BIP44-style derivation path prefixes for each currency, split into main, fee, testnet and
 * testnet-fee variants. Each path marks hardened levels with H and ends with a slash, so a caller
 * appends the address index to get a full path.
 */
package wallet.common.constant

//币种路径信息
object Bip44Constant {
    /**
     * FEE, TEST and SUFFIX are the pieces the constant names below are built from: ERC20 + TEST +
     * FEE + SUFFIX spells ERC20_TESTNET_FEE_PATH.
     */
    const val FEE="_FEE"
    const val TEST="_TESTNET"
    const val SUFFIX = "_PATH"
    const val ETH_PATH="M/44H/60H/0H/0/"
    const val ERC20_PATH="M/44H/60H/2H/0/"
    const val BTC_PATH="M/44H/0H/0H/0/"
    const val TRX_PATH="M/44H/195H/0H/0/"
    const val OMNI_PATH="M/44H/0H/2H/0/"
    const val TRC20_PATH="M/44H/195H/2H/0/"

    /**
     * For ETH, BTC and TRX the fee path is the same as the main path. The token paths move from
     * account 2H to 1H.
     */
    const val ETH_FEE_PATH="M/44H/60H/0H/0/"
    const val ERC20_FEE_PATH="M/44H/60H/1H/0/"
    const val BTC_FEE_PATH="M/44H/0H/0H/0/"
    const val TRX_FEE_PATH="M/44H/195H/0H/0/"
    const val OMNI_FEE_PATH="M/44H/0H/1H/0/"
    const val TRC20_FEE_PATH="M/44H/195H/1H/0/"

    const val ETH_TESTNET_PATH="M/44H/61H/0H/0/"
    const val ERC20_TESTNET_PATH="M/44H/61H/2H/0/"
    const val BTC_TESTNET_PATH="M/44H/1H/0H/0/"
    const val TRX_TESTNET_PATH="M/44H/196H/0H/0/"
    const val OMNI_TESTNET_PATH="M/44H/1H/2H/0/"
    const val TRC20_TESTNET_PATH="M/44H/196H/2H/0/"

    const val ETH_TESTNET_FEE_PATH="M/44H/61H/0H/0/"
    const val ERC20_TESTNET_FEE_PATH="M/44H/61H/1H/0/"
    const val BTC_TESTNET_FEE_PATH="M/44H/1H/0H/0/"
    const val TRX_TESTNET_FEE_PATH="M/44H/196H/0H/0/"
    const val OMNI_TESTNET_FEE_PATH="M/44H/1H/1H/0/"
    const val TRC20_TESTNET_FEE_PATH="M/44H/196H/1H/0/"
}
