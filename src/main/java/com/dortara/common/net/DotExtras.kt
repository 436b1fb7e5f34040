/*
 * Genesis string with an optional nonce and RuntimeVersion; Gson keys equal property names.
 */
package com.dortara.common.net

data class DotExtras(
    val nonce: Long?,
    val genesis: String,
    val runtimeVersion: RuntimeVersion?)
