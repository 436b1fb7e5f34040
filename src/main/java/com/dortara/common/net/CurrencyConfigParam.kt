/*
 * Holds one deviceUuid string; with no annotation, its key follows the property name.
 */
package com.dortara.common.net

data class CurrencyConfigParam(
    val deviceUuid: String,
)
