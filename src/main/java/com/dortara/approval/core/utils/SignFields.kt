/*
 * String key names such as merchantId, amount and currency, kept in one place so every user of a
 * key spells it the same.
 */
package com.dortara.approval.core.utils

object SignFields {
    const val MID = "merchantId"    // merchantId

    const val FLAG = "flag"        // 是否通过
    const val BID = "businessId"    // businessId

    const val AMOUNT = "amount"    // amount
    const val ADDRESS = "address"   // target address
    const val DEVICE_ID = "deviceUuid"

    const val CURRENCY = "currency"     // 要处理的币种
    const val TARGET_ADDR_INDEX = "targetAddrIndex"

    const val DORTARA_ID = "dortaRaId"      // 签名的
}
