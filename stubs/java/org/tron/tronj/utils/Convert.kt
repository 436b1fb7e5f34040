// Stand-in for tronj's Convert (org.tron.tronj.utils, served by no registry): hands on to trident's
// org.tron.trident.utils.Convert (io.github.tronprotocol:trident). A Kotlin object, not a typealias,
// because callers reach the nested Convert.Unit.
package org.tron.tronj.utils

import java.math.BigDecimal

import org.tron.trident.utils.Convert as TridentConvert

object Convert {

    /** Converts [number] given in [unit] into sun (1 TRX = 1000000 sun). */
    @JvmStatic
    fun toSun(number: BigDecimal?, unit: Unit): BigDecimal = TridentConvert.toSun(number, unit.trident)

    enum class Unit(internal val trident: TridentConvert.Unit) {
        TRX(TridentConvert.Unit.TRX)
    }
}
