package wallet.coins

/**
 * The coins that the helpers in wallet.coins serve; currency is the name the wallet uses for it.
 */
object AddressGenerator {
    enum class CoinType(val currency: String) {
        BTC("BTC"),
        DASH("DASH"),
        DOGE("DOGE"),
        LTC("LTC"),
        OMNI("OMNI"),
        ETH("ETH"),
        ETC("ETC"),
        ERC20("ERC20"),
        BNB("BNB"),
        BEP20("BEP20"),
        FTM("FTM"),
        FTM_ERC20("FTM_ERC20"),
        HT("HT"),
        HRC20("HRC20"),
        KIP20("KIP20"),
        MATIC("MATIC"),
        MATIC_ERC20("MATIC_ERC20"),
        OKT("OKT"),
        XDAI("XDAI"),
        XDAI_ERC20("XDAI_ERC20"),
        TRX("TRX"),
        TRC20("TRC20")
    }
}
