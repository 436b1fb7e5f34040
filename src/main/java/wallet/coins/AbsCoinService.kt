package wallet.coins

import org.bitcoinj.crypto.DeterministicKey
import wallet.domain.BaseTransaction
import wallet.domain.WalletAddress
import java.math.BigDecimal

/**
 * One coin's transaction building, signing and address derivation; T is the chain library's
 * transaction type.
 */
abstract class AbsCoinService<T> {
    abstract fun createTransaction(fromAddress: String?, toAddress: String?, value: BigDecimal?, fee: BigDecimal?, memo: String?, testNet: Boolean, vararg extraPrams: Any?): BaseTransaction<T>?

    abstract fun signTransaction(transaction: BaseTransaction<T>?, privateKey: String?, testNet: Boolean, vararg extraPrams: Any?): String

    abstract fun createAddress(deriveChildKey: DeterministicKey?, testNet: Boolean): WalletAddress

    abstract fun getCoin(): AddressGenerator.CoinType

    val currency: String
        get() = getCoin().currency
}
