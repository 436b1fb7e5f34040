/*
 * Immutable bundle of server repositories, environment name, app build identity and platform.
 */
package com.dortara.common.services

data class EnvData(
    val httpRepo: String,
    val socketRepo: String,
    val envName: String,
    val applicationId: String,
    val versionCode: Int,
    val versionName: String,
    val platform: Int,
)
