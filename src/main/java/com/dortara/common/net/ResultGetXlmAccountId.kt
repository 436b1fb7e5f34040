/*
 * Gson reads the XLM "accountId", which stays null when the response omits it.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultGetXlmAccountId(@SerializedName("accountId") val accountId: String?)
