/*
 * Every field is nullable, including the nested apis lists, so absent or null values stay
 * representable.
 */
package com.dortara.common.net

data class RuntimeVersion(
    val apis: List<List<Any?>?>?,
    val authoringVersion: Double?,
    val implName: String?,
    val implVersion: Double?,
    val specName: String?,
    val specVersion: Double?,
    val transactionVersion: Double?
)
