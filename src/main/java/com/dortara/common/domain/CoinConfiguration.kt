/*
 * Immutable holder pairing a coin service with a build-order strategy and path segments,
 * defaulting to TOKEN_FIRST, 0H and 0.
 */
package com.dortara.common.domain

import com.dortara.common.controllers.BuildOrderStrategy
import wallet.coins.AbsCoinService

class CoinConfiguration(
    val coinService: AbsCoinService<*>,
    val buildOrderStrategy: BuildOrderStrategy = BuildOrderStrategy.TOKEN_FIRST,
    val pathAccount: String = "0H",
    val pathChange: String = "0",
    val feeAccount: String = "0H",
    val feeChange: String = "0"
)
