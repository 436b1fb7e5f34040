/*
 * Builds a 20-byte payload from a fixed 4-byte hex prefix, an 8-byte property id and an 8-byte
 * amount, and also decodes hex text into a protobuf ByteString. The main method checks one sample
 * payload against an expected hex string.
 */
package wallet.common.util

import com.google.protobuf.ByteString

import org.apache.commons.lang3.StringUtils
import org.bitcoinj.core.Coin
import org.bitcoinj.core.Utils
import org.bouncycastle.util.encoders.Hex

object HexUtil {
    fun getOmniHex(amount: String?, propertyId: Int?): ByteArray {
        val amountHex =
            StringUtils.leftPad(
                java.lang.Long
                    .toHexString(Coin.parseCoin(amount).value),
                16,
                '0',
            )
        // A null propertyId throws here. Each field is left-padded to 16 hex digits, so "0.1"
        // parses to 10,000,000 satoshis before padding.
        val omniHex = "6f6d6e69" + StringUtils.leftPad(java.lang.Integer.toHexString(propertyId!!), 16, '0') + amountHex
        println(omniHex)
        return Utils.HEX.decode(omniHex)
    }

    fun parseHex(hexString: String?): ByteString = ByteString.copyFrom(Hex.decode(hexString))

    @JvmStatic
    fun main(args: Array<String>) {
        val omniHex = getOmniHex("0.1", 2)
        val result = (Utils.HEX.encode(omniHex) == "6f6d6e6900000000000000020000000000989680")
        println(result)
    }
}
