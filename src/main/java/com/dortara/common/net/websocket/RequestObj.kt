/*
 * Wraps a request name, an id and an optional typed payload that defaults to null.
 */
package com.dortara.common.net.websocket

data class RequestObj<T>(
    val req: String,
    val id: String,
    val data: T? = null,
)
