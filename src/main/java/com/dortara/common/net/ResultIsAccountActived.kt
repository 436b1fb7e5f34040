/*
 * Gson maps the JSON key "isActive" onto the property named isActivated.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultIsAccountActived(@SerializedName("isActive") val isActivated: Boolean)
