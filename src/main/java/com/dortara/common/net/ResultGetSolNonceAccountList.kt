/*
 * Gson reads the "nonceAccounts" JSON array into a list of
 * SolBuildTransaction.NonceAccountCacheObj entries.
 */
package com.dortara.common.net

import com.dortara.common.services.newtx.SolBuildTransaction
import com.google.gson.annotations.SerializedName

data class ResultGetSolNonceAccountList(@SerializedName("nonceAccounts") val nonceAccounts: List<SolBuildTransaction.NonceAccountCacheObj>)
