/*
 * Holds a mutable top-level list of two currency codes, EOS and TRX.
 */
package com.dortara.common.utils

val BROADCAST_BLOCK_CURRENCY_WHITE_LIST = arrayListOf(
    "EOS",
    "TRX",
)
