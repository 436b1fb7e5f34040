/*
 * Stand-in for the native wallet library libwallet-sdk (no registry serves it): the currencies it
 * knows, worked out from the names the project uses (WalletApplication.coinConfigList, the
 * Dispatch*BuildTransaction classes, CurrencyUtils): chain, token, UTXO, EVM and NFT flags, the
 * BIP44 coin type and the address family. Reached from stubs/wallet-sdk/wallet_sdk.c through
 * WalletSdkStandin.
 */
package walletsdk.standin

import java.util.Locale

/** How an address and key are written for a currency. */
internal enum class Family {
    /** Bitcoin-style P2PKH base58 address and WIF key. */
    BASE58_P2PKH,
    BCH_CASHADDR, ZEC_TRANSPARENT, TAPROOT, EVM, TRON, COSMOS, XRP, FIL, EOS, AVAX_X,
    SOLANA, NEAR, STELLAR, ALGORAND, TON, SYMBOL, POLKADOT, CARDANO, HEDERA
}

internal class StandinCurrency(
    val name: String,
    /** The chain's main currency; a main currency is its own chain. */
    val chain: String,
    val family: Family,
    val coinType: Int,
    val testCoinType: Int = 1,
    val utxo: Boolean = false,
    val nft: Boolean = false,
    /** Base58 version bytes: address, WIF, testnet address, testnet WIF. */
    val versions: IntArray = intArrayOf(0, 128, 111, 239),
    /** Address prefix (bech32 hrp etc.) for mainnet and testnet. */
    val hrp: Pair<String, String> = "" to "",
) {
    val isToken get() = chain != name
    val isEthereum get() = family == Family.EVM
}

internal object StandinCurrencies {
    private val all = LinkedHashMap<String, StandinCurrency>()

    private fun add(c: StandinCurrency) {
        all[c.name] = c
    }

    private fun evm(main: String, vararg tokens: String) {
        add(StandinCurrency(main, main, Family.EVM, 60, 61))
        tokens.forEach { add(StandinCurrency(it, main, Family.EVM, 60, 61, nft = it == "ERC721" || it == "ERC1155")) }
    }

    init {
        add(StandinCurrency("BTC", "BTC", Family.BASE58_P2PKH, 0, utxo = true))
        add(StandinCurrency("OMNI", "BTC", Family.BASE58_P2PKH, 0, utxo = true))
        add(StandinCurrency("BRC20", "BTC", Family.TAPROOT, 0, utxo = true, hrp = "bc" to "tb"))
        add(StandinCurrency("LTC", "LTC", Family.BASE58_P2PKH, 2, utxo = true, versions = intArrayOf(48, 176, 111, 239)))
        add(StandinCurrency("DOGE", "DOGE", Family.BASE58_P2PKH, 3, utxo = true, versions = intArrayOf(30, 158, 113, 241)))
        add(StandinCurrency("DASH", "DASH", Family.BASE58_P2PKH, 5, utxo = true, versions = intArrayOf(76, 204, 140, 239)))
        add(StandinCurrency("BCH", "BCH", Family.BCH_CASHADDR, 145, utxo = true, hrp = "bitcoincash" to "bchtest"))
        add(StandinCurrency("BSV", "BSV", Family.BASE58_P2PKH, 236, utxo = true))
        add(StandinCurrency("ZEC", "ZEC", Family.ZEC_TRANSPARENT, 133, utxo = true))
        add(StandinCurrency("ADA", "ADA", Family.CARDANO, 1815, utxo = true, hrp = "addr" to "addr_test"))
        add(StandinCurrency("AVAXX", "AVAXX", Family.AVAX_X, 9000, utxo = true, hrp = "avax" to "fuji"))

        evm("ETH", "ERC20", "ERC721", "ERC1155")
        evm("ETC")
        evm("ETHW")
        evm("BNB", "BEP20")
        evm("HT", "HRC20")
        evm("OKT", "KIP20")
        evm("FTM", "FTM_ERC20")
        evm("MATIC", "MATIC_ERC20")
        evm("XDAI", "XDAI_ERC20")
        evm("ARB1", "ARB1_ERC20")
        evm("OPT", "OPT_ERC20")
        evm("AVAXC", "AVAXC_ERC20")
        evm("BONE", "BONE_ERC20")
        evm("BASE", "BASE_ERC20")
        evm("MERL", "MERL_ERC20")
        evm("AMB", "AMB_ERC20")
        evm("BOR", "BOR_BRC20")
        evm("MATCH", "MATCH_ERC20")
        evm("WYZ", "WRC20")
        evm("SONIC", "SONIC_ERC20")
        evm("AB", "AB_ERC20")
        evm("ELY", "ELY_ERC20")

        add(StandinCurrency("TRX", "TRX", Family.TRON, 195, 196))
        add(StandinCurrency("TRC20", "TRX", Family.TRON, 195, 196))
        add(StandinCurrency("ATOM", "ATOM", Family.COSMOS, 118, hrp = "cosmos" to "cosmos"))
        add(StandinCurrency("LUNC", "LUNC", Family.COSMOS, 330, hrp = "terra" to "terra"))
        add(StandinCurrency("XRP", "XRP", Family.XRP, 144))
        add(StandinCurrency("FIL", "FIL", Family.FIL, 461, hrp = "f" to "t"))
        add(StandinCurrency("EOS", "EOS", Family.EOS, 194))
        add(StandinCurrency("SOL", "SOL", Family.SOLANA, 501))
        add(StandinCurrency("SPL", "SOL", Family.SOLANA, 501))
        add(StandinCurrency("NEAR", "NEAR", Family.NEAR, 397))
        add(StandinCurrency("XLM", "XLM", Family.STELLAR, 148))
        add(StandinCurrency("ALGO", "ALGO", Family.ALGORAND, 283))
        add(StandinCurrency("TON", "TON", Family.TON, 607))
        add(StandinCurrency("JETTON", "TON", Family.TON, 607))
        add(StandinCurrency("XYM", "XYM", Family.SYMBOL, 4343))
        add(StandinCurrency("XYM_TOKEN", "XYM", Family.SYMBOL, 4343))
        add(StandinCurrency("DOT", "DOT", Family.POLKADOT, 354))
        add(StandinCurrency("HBAR", "HBAR", Family.HEDERA, 3030))
    }

    val currencies: Collection<StandinCurrency> get() = all.values

    fun find(currency: String): StandinCurrency? = all[currency.trim().uppercase(Locale.ROOT)]

    fun get(currency: String): StandinCurrency =
        find(currency) ?: throw IllegalArgumentException("unsupported currency: $currency")

    /** The chain's currencies, its main currency first. */
    fun chainMembers(currency: String): List<String> {
        val chain = get(currency).chain
        return all.values.filter { it.chain == chain }.sortedBy { it.isToken }.map { it.name }
    }
}
