/*
 * Currency descriptor serialized to JSON; @JvmField exposes each property as a public Java field,
 * and ParamsCurrencyDTOTypeAdapter writes these same three keys by hand.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ParamsCurrencyDTO(
    @JvmField
    @SerializedName("currency")
    val currency: String,

    @JvmField
    @SerializedName("addressLayerList")
    val addressLayerList: List<Long>,

    @JvmField
    @SerializedName("derivationPath")
    val derivationPath: String
)
