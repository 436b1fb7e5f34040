/*
 * Wraps a single nonce value in an immutable data class.
 */
package com.dortara.common.db

data class Nonce(val nonce: Long)
