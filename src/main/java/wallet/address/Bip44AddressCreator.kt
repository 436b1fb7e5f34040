package wallet.address

/**
 * BIP44 address creation settings shared by the wallet.
 */
object Bip44AddressCreator {
    @Volatile
    var debug: Boolean = false
        private set

    /**
     * Set once by the application's init from its debug flag.
     */
    fun setDebug(isDebug: Boolean) {
        debug = isDebug
    }
}
