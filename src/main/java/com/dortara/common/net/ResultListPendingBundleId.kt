/*
 * Gson reads pending bundle IDs from the "bundleIdList" JSON string array.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class ResultListPendingBundleId(@SerializedName("bundleIdList") val bundleIdList: List<String>)
