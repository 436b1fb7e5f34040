/*
 * Immutable pair of TRX bandwidth and energy amounts, both defaulting to zero.
 */
package com.dortara.common.db

import java.math.BigDecimal

data class TrxResource constructor(val bandwidthNeeded :BigDecimal = BigDecimal.ZERO,
                                   val energyNeeded: BigDecimal = BigDecimal.ZERO)
