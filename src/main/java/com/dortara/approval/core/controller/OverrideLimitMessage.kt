/*
 * Immutable data class carrying a single numeric id, compared by value.
 */
package com.dortara.approval.core.controller

data class OverrideLimitMessage(
    val id: Long,
)
