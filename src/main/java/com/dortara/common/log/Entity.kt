/*
 * Factory helpers for an empty LogBody and a ThrowableLog holding a stack trace.
 */
package com.dortara.common.log

fun <K, V> logBodyOf() = LogBody<K, V>()

fun throwableLogOf(throwable: Throwable): ThrowableLog {
    return ThrowableLog().apply {
        setError(throwable)
    }
}
