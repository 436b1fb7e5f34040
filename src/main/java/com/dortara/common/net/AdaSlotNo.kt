/*
 * Gson-mapped getAdaLastSlotNo payload; a missing slotNo key leaves it null.
 */
package com.dortara.common.net

import com.google.gson.annotations.SerializedName

data class AdaSlotNo(
    @SerializedName("slotNo")
    val slotNo: Long?
)
