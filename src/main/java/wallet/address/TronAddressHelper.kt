package wallet.address

import com.google.protobuf.ByteString
import org.bitcoinj.core.Base58
import org.bouncycastle.util.encoders.Hex

/**
 * TRON addresses: the Base58Check form (T...) or 21 bytes in hex (41...) to the bytes of the chain's
 * protobuf messages.
 */
object TronAddressHelper {
    fun parseAddress(address: String): ByteString {
        val bytes = if (address.startsWith("T")) Base58.decodeChecked(address) else Hex.decode(address)
        return ByteString.copyFrom(bytes)
    }
}
