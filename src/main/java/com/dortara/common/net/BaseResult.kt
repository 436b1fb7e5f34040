/*
 * Wraps a typed payload with success, code and msg; only requestId is mutable, defaulting to
 * empty.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class BaseResult<out T>(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("code") val code: Int,
    @SerializedName("data") val data: T,
    @SerializedName("msg") val msg: String,
    var requestId: String = ""
) {
    /**
     * Quotes msg and requestId so empty values stay visible.
     */
    override fun toString(): String {
        return "BaseResult(success=$success, code=$code, data=$data, msg='$msg', requestId='$requestId')"
    }
}
