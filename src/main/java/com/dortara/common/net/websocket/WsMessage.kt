/*
 * Turns a RequestObj into a ResponseObj whose rep and id copy the request's req and id. The
 * success builders set code 0000 and message success, while the error and generic builders take
 * the caller's code and message.
 */
package com.dortara.common.net.websocket

import com.dortara.common.toJson

fun <T> RequestObj<T>.toErrorResponse(
    code: String,
    msg: String = "",
    returnData: Boolean = false
): ResponseObj {
    return ResponseObj().apply {
        rep = req
        // The labeled this is needed because inside apply a bare id means the ResponseObj's own
        // field.
        id = this@toErrorResponse.id
        this.code = code
        if (returnData) {
            data = this@toErrorResponse.data.toJson()
        }

        this.msg = msg
    }
}


fun <T> RequestObj<T>.toSuccessResponse(returnData: Boolean = false): ResponseObj {
    return ResponseObj().apply {
        rep = req
        id = this@toSuccessResponse.id
        if (returnData) {
            data = this@toSuccessResponse.data.toJson()
        }

        msg = "success"
        this.code = "0000"
    }
}

/**
 * Unlike the other builders, this one always copies the request data as JSON and leaves both code
 * and msg to the caller.
 */
fun <T> RequestObj<T>.toResponse(msg: String, code: String): ResponseObj {
    return ResponseObj().apply {
        rep = req
        id = this@toResponse.id
        data = this@toResponse.data.toJson()
        this.msg = msg
        this.code = code
    }
}

/**
 * Serializes the given data rather than the request's payload.
 */
fun <T> RequestObj<T>.toSuccessResponse(data: Any): ResponseObj {
    return ResponseObj().apply {
        rep = req
        id = this@toSuccessResponse.id
        code = "0000"
        this.msg = "success"
        this.data = data.toJson()
    }
}
