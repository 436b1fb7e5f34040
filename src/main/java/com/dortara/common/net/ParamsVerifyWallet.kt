/*
 * Gson request body that carries an auth code, a device public key, a device remark and a
 * signature, all as strings.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsVerifyWallet(
    @SerializedName("authCode")
    val authCode: String,
    @SerializedName("devicePubKey")
    val devicePubKey: String,
    @SerializedName("deviceRemark")
    val deviceRemark: String,
    @SerializedName("signature")
    val signature: String,
)
