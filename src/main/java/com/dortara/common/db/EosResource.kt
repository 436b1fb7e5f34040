/*
 * Plain holder for three nullable Double amounts named ram, cpu and net.
 */
package com.dortara.common.db

data class EosResource(
    val ram: Double?,
    val cpu: Double?,
    val net: Double?
)
