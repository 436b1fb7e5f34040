package wallet.coins.eos

/**
 * EOS chain constants.
 */
object CoinEosHelper {
    /**
     * The symbol of the chain's own token, as the eosio.token contract names it.
     */
    const val EOS_TOKEN_UNIT = "EOS"
}
