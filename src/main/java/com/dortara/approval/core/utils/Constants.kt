/*
 * Holds shared state and field tables for checking reviewer RSA signatures on withdrawal records.
 * checkSigns loads a LocalWithdrawRecord by the transaction's recordId and pairs each stored
 * reviewer key id with its signature. It then picks the dortaraId or currency-flag field table,
 * and signCheck reflects the listed fields into a "name=value&..." string that it verifies against
 * the cached public key. localReviewPubkeys must be filled before any check, because every key
 * lookup reads it. orderSignExtraData is built from the local config the first time it is used,
 * and resendSignCheck applies the same string scheme with an added salt.
 */
package com.dortara.approval.core.utils

import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.LocalWithdrawRecord
import com.dortara.common.db.Transaction
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.services.LocalConfigService
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.cypto.RSASignature
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField

internal object Constants {
    internal var serverClientTimeDiff = 0L
    //客户端本地保存审核公钥数据 |分隔
    internal val localReviewPubkeys: MutableList<HashMap<String, String>> = mutableListOf()

    // 订单签名附加数据
    internal val orderSignExtraData: LocalConfigService.SignExtraData by lazy {
        // Either !! throws a NullPointerException when the local config, merchantId or deviceUuid
        // is missing. Because this runs lazily, the throw happens on the first read, which in
        // signCheck and resendSignCheck sits inside a catch block.
        val merchantId = WalletApplication.INSTANCE.localConfigService.localConfig?.merchantId!!
        val deviceId = WalletApplication.INSTANCE.localConfigService.localConfig?.deviceUuid!!
        LocalConfigService.SignExtraData(merchantId, deviceId)
    }

    /**
     * The outer index is the review round (0 = first, 1 = second) and is passed in as checkIndex.
     * The pair order fixes the field order in the signed string, and each pair's name becomes the
     * key before "=".
     */
    val checkSignFieldList: MutableList<MutableList<Pair<String, KProperty1<*, *>>>> = mutableListOf(
        mutableListOf(
            Pair("businessId", LocalWithdrawRecord::businessId),
            Pair("address", LocalWithdrawRecord::targetAddress),
            Pair("amount", LocalWithdrawRecord::amountStr),
            Pair("currency", LocalWithdrawRecord::currency),
            Pair("flag", LocalWithdrawRecord::flag)
        ),
        mutableListOf(
            Pair("businessId", LocalWithdrawRecord::businessId),
            Pair("deviceUuid", LocalConfigService.SignExtraData::deviceUuid),
            Pair("targetAddrIndex", LocalWithdrawRecord::senderAddressIndex)
        )
    )
    /**
     * Differs from checkSignFieldList only in round 0, where the dortaRaId field takes the place
     * of currency and flag. The round 1 list is identical.
     */
    val checkSignFieldListDortaraId: MutableList<MutableList<Pair<String, KProperty1<*, *>>>> = mutableListOf(
        mutableListOf(
            Pair("businessId", LocalWithdrawRecord::businessId),
            Pair("address", LocalWithdrawRecord::targetAddress),
            Pair("amount", LocalWithdrawRecord::amountStr),
            Pair("dortaRaId", LocalWithdrawRecord::dortaraId)
        ),
        mutableListOf(
            Pair("businessId", LocalWithdrawRecord::businessId),
            Pair("deviceUuid", LocalConfigService.SignExtraData::deviceUuid),
            Pair("targetAddrIndex", LocalWithdrawRecord::senderAddressIndex)
        )
    )

    /**
     * Used only by resendSignCheck, which appends a salt after these two fields.
     */
    val resendCheckSignFieldList: MutableList<Pair<String, KProperty1<*, String>>> = mutableListOf(
        Pair("businessId", LocalWithdrawRecord::businessId),
        Pair("deviceUuid", LocalConfigService.SignExtraData::deviceUuid)
    )

    /**
     * 校验签名
     */
    fun checkSigns(transaction: Transaction): Boolean {
        // A new DAO is created on the hot-data connection source each time this method is called.
        val dao = com.j256.ormlite.dao.DaoManager.createDao(
            WalletApplication.INSTANCE.hotDataConnectionSource,
            LocalWithdrawRecord::class.java
        )
        // queryForFirst returns only the first row with a matching recordId, or null when there is
        // none.
        val records = dao.queryBuilder().where()
            .eq(ReflectUtils.getColumnName(LocalWithdrawRecord::class.java, LocalWithdrawRecord::recordId), transaction.recordId)
            .queryForFirst()

        if (records == null) {
            return false
        }
        // The signed amount comes from the transaction rather than the stored row. A null amount
        // becomes "", so the signed string would hold "amount=&".
        records.amountStr = transaction.amountStr ?: ""

        val reviewPubkeyArr = records.reviewPubkeys.split("|")
        val reviewSignArr = records.reviewSigns.split("|")
        // Key ids and signatures are matched by position, so both "|"-separated lists must have
        // the same length.
        if (reviewPubkeyArr.isEmpty() || reviewPubkeyArr.size != reviewSignArr.size) {
            log(
                "checkSigns", "${records.recordId} 数据不完整，未包含公钥信息，或者公钥条数与签名条数不一致，其中公钥${reviewPubkeyArr.size}条，签名${reviewSignArr.size}条"
            )
            return false
        }

        // Null entries are dropped so that the size check and the positional lookups below only
        // see real key maps.
        localReviewPubkeys.removeAll { it == null }
        if (reviewPubkeyArr.size > localReviewPubkeys.size) {
            log("checkSigns", "${records.recordId} 包含的公钥条数多于本地缓存的公钥条数，无法验签")
            return false
        }

        // forEachIndexed is inline, so each return false leaves checkSigns at the first failing
        // signature. The index doubles as checkIndex, and each field table has just two rounds (0
        // and 1).
        reviewPubkeyArr.forEachIndexed { index, key ->
            val value = reviewSignArr[index]
            // The lookup is positional: the n-th stored key id must be found in the n-th local
            // map. A matching id held in another map does not count.
            val localPubKey = localReviewPubkeys[index]?.get(key)
            if (localPubKey == null) {
                log("checkSigns", "${records.recordId} 本地公钥不存在")
                return false
            }
            var checkPassed = false
            if (!records.dortaraId.isNullOrEmpty()) {
                log("checkSigns", "${records.recordId}使用coinsdoId验签模式进行验签。。。")
                checkPassed = dortaraIdSignCheck(index, records, value, localPubKey)
            } else {
                log("checkSigns", "${records.recordId}使用currency-flag验签模式进行验签。。。")
                checkPassed = currencyFlagSignCheck(index, records, value, localPubKey)
            }
            if (!checkPassed) {
                log("checkSigns", "${records.recordId} 第${index + 1}次验签失败")
                return false
            }
        }
        log("checkSigns", "${transaction.recordId} 校验签名成功")
        return true
    }

    private fun signCheck(
        list: MutableList<MutableList<Pair<String, KProperty1<*, *>>>>,
        checkIndex: Int,
        records: LocalWithdrawRecord,
        signStr: String,
        localPubKey: String,
        isSkipAddrIndex: Boolean = false
    ): Boolean {
        //反射获取字段值
        var signTargetStr = ""
        // Example: round 0 in currency-flag mode yields
        // "businessId=B&address=A&amount=1.5&currency=C&flag=F".
        list[checkIndex].forEach {
            if (isSkipAddrIndex && it.first == "targetAddrIndex") {
                return@forEach
            }
            it.second.isAccessible = true
            var value: Any? = null
            // 尝试获取字段值
            try {
                // Reading a SignExtraData field from a LocalWithdrawRecord throws because the
                // field belongs to another class. The catch then reads it from orderSignExtraData
                // instead.
                value = it.second.javaField?.get(records)
            } catch (e: Exception) {
                try {
                    value = it.second.javaField?.get(orderSignExtraData)
                } catch (e: Exception) {
                    // If both reads fail, the value is Unit and prints as "kotlin.Unit". A null
                    // field prints as "null".
                    value = Unit
                }
            }
            // 如果值是Double，转换为BigDecimal以避免科学计数法
            if (value is Double) {
                // For example, 1.0E-5 becomes "0.00001" and 100.0 becomes "100"
                // (stripTrailingZeros gives 1E+2, which toPlainString writes out in full).
                value = java.math.BigDecimal.valueOf(value)
                    .stripTrailingZeros()
                    .toPlainString()
            }
            signTargetStr += "${it.first}=$value&"
        }
        // When every field is skipped, the string is empty and dropLast leaves it empty.
        signTargetStr = signTargetStr.dropLast(1) //去掉最后一个&
        //验签
        return RSASignature.verifyBySHA256WithRSA(signTargetStr, signStr, localPubKey!!)
    }

    //currency-flag方式验签
    private fun currencyFlagSignCheck(checkIndex: Int, records: LocalWithdrawRecord, signStr: String, localPubKey: String):Boolean {
        // currency-flag模式地址验签
        val list = checkSignFieldList
        var checkPassed = signCheck(list, checkIndex, records, signStr, localPubKey)
        // Only round 1 has a second attempt, without targetAddrIndex, so its string becomes
        // "businessId=...&deviceUuid=...".
        if (!checkPassed && checkIndex == 1) { // 非地址维度验签
            log(
                "CurrencyFlagSignCheck",
                "${records.recordId}SenderAddressIndex二审验签失败，尝试使用非地址路径验签模式"
            )
            checkPassed = signCheck(list, checkIndex, records, signStr, localPubKey, true)
            return checkPassed
        }
        return checkPassed
    }

    //dortaraId方式验签
    private fun dortaraIdSignCheck(checkIndex: Int, records: LocalWithdrawRecord, signStr: String, localPubKey: String): Boolean {
        // dortaraId地址验签
        val list = checkSignFieldListDortaraId
        // The first attempt signs the dortaraId field table for this round.
        var checkPassed = signCheck(list, checkIndex, records, signStr, localPubKey)
        if (!checkPassed) {
            // When the dortaraId fields fail on the first review, the currency-flag fields are
            // tried before giving up.
            if (checkIndex == 0) { // currency-flag模式地址验签
                log(
                    "dortaraIdSignCheck",
                    "${records.recordId}dortaraId一审验签失败，回退使用currency-flag验签模式"
                )
                val list = checkSignFieldList
                checkPassed = signCheck(list, checkIndex, records, signStr, localPubKey)
                return checkPassed
            } else {
                log(
                    "DortaraIdSignCheck",
                    "${records.recordId}SenderAddressIndex二审验签失败，尝试使用非地址路径验签模式"
                )
                // The second review falls back to the currency-flag list without targetAddrIndex,
                // which holds the same fields as the dortaraId list.
                checkPassed = signCheck(checkSignFieldList, checkIndex, records, signStr, localPubKey, true)
                return checkPassed
            }
        }
        return checkPassed
    }

    fun resendSignCheck(localWithdrawRecord: LocalWithdrawRecord,signStr:String,pubKeyId:String,salt:String): Boolean {
        // Unlike checkSigns, the key is taken from the first local map that holds pubKeyId,
        // whatever its position.
        val localPubKey = localReviewPubkeys.firstOrNull { it?.containsKey(pubKeyId) == true }?.get(pubKeyId)
        if (localPubKey == null) {
            log("ResendSignCheck", "${localWithdrawRecord.recordId} 本地公钥不存在")
            return false
        }

        var signTargetStr = ""
        resendCheckSignFieldList.forEach {
            it.second.isAccessible = true
            // 尝试获取字段值
            val value = try {
                it.second.javaField?.get(localWithdrawRecord)
            } catch (e: Exception) {
                try {
                    it.second.javaField?.get(orderSignExtraData)
                } catch (e: Exception) {
                    // The warning records the stack trace of the second failure only, and the
                    // field is then written as "kotlin.Unit".
                    lwarn("ResendSignCheck", "签名反射异常-${e.stackTraceToString()}")
                    Unit
                }
            }
            signTargetStr += "${it.first}=$value&"
        }
        // The salt is added after the last "&", so no separator needs trimming here. The result
        // reads "businessId=...&deviceUuid=...&salt=S".
        signTargetStr += "salt=$salt"

        val checkPassed = RSASignature.verifyBySHA256WithRSA(signTargetStr, signStr, localPubKey)
        return checkPassed
    }
}
