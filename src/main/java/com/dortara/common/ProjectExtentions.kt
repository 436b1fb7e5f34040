/*
 * App-wide helpers: a shared Gson setup, MD5 and hex encoding, JSON checks and copies, BigDecimal
 * amount tests, a server-clock offset, ORMLite Where conditions keyed by Kotlin properties, and
 * logging at fixed levels through WLog.
 */
package com.dortara.common

import com.alibaba.fastjson.JSON
import com.dortara.common.log.WLog
import com.dortara.common.utils.ReflectUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.stmt.Where
import java.math.BigDecimal
import java.util.Locale
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField

/**
 * Shared by toJson: Long values go through NumberTypeAdapter, dates use an offset-bearing ISO-8601
 * form, and characters such as < and = are written unescaped.
 */
val gson = GsonBuilder()
    .registerTypeAdapter(Long::class.java, NumberTypeAdapter())
    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
    .disableHtmlEscaping()
    .create()

/**
 * 毫秒级别并且是UTC时间,App中用这个来统一时间转换的入口
 */
var TIME_DIFF = 0L

/**
 * Uppercase hex from hex() is lowercased, so the result is always 32 lowercase hex digits.
 */
fun String.md5(): String {
    val md5 = java.security.MessageDigest.getInstance("MD5")
    return md5.digest(toByteArray())
        .hex()
        .lowercase(Locale.ENGLISH)
}

fun String.isJson(): Boolean {
    return try {
        // Quick reject: without a brace or bracket the text is never an object or array, so "123"
        // returns false without parsing; any parse exception also gives false.
        if (!contains("{") && !contains("[")) {
            return false
        }

        JSON.parse(this)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Each byte becomes two uppercase digits, so byte -1 gives "FF" and byte 10 gives "0A".
 */
fun ByteArray.hex() =
    joinToString(separator = "") { String.format("%02X", it) }

fun Any?.println() {
    println("$this")
}

/**
 * Deep copy by JSON round trip with a plain Gson, not the shared one, so only fields Gson
 * serializes survive and the custom Long and date handling do not apply.
 */
fun Any.clone(): Any {
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), this.javaClass)
}

fun Any?.print() {
    print("$this")
}

val KProperty1<*, *>.colName: String
    get() {
    val field = javaField
    val databaseField = field?.annotations?.firstOrNull { it.annotationClass == DatabaseField::class }
    if (databaseField != null) {
        return (databaseField as DatabaseField).columnName.ifEmpty { name }
    }

    return name
}

/**
 * Convert object to json with gson
 */
fun Any?.toJson(): String {
    return gson.toJson(this)
}

/**
 * With TIME_DIFF = 1500, the result is local millis plus 1500.
 */
fun serverTime(timeDiff: Long = TIME_DIFF): Long {
    return System.currentTimeMillis() + timeDiff
}

/**
 * compareTo ignores scale, so 1.0 and 1.00 count as equal here, unlike equals.
 */
fun BigDecimal.equalsNum(num: BigDecimal): Boolean {
    return this.compareTo(num) == 0
}

fun BigDecimal.isDustAmount(): Boolean {
    // Strictly below: exactly 0.00000546 is not dust.
    return this < BigDecimal.valueOf(0.00000546)
}

/**
 * 是否小于1聪,即最小的颗粒度大小
 */
fun BigDecimal.isSmallUTXO(): Boolean {
    // The amount must be in smallest units: 0.5 is true and 1 is false.
    return this < BigDecimal.valueOf(1L)
}

fun log(tag: String, content: String, save: Boolean = true) {
    linfo(tag, content, save)
}

fun lprint(content: String, level: Int = 0) {
    if (!WLog.instance.isLogServiceInited()) {
        println("${WLog.LEVEL[level]}   $content")
        return
    }

    // Once the service is ready, output needs showLog on and a level at or above showLogLevel;
    // with threshold 2, level 1 is dropped.
    if (!WLog.showLog || level < WLog.instance.logService.showLogLevel()) {
        return
    }

    try {
        println("${WLog.LEVEL[level]}   $content")
    } catch (e: Exception) {
    }
}

/**
 * Resolves the column name with ReflectUtils.getColumnName, applies the condition, and returns the
 * same Where so calls chain.
 */
fun <T, ID> Where<T, ID>.eq(clazz: Class<*>, field: KMutableProperty1<*, *>, value: Any?): Where<T, ID> {
    this.eq(ReflectUtils.getColumnName(clazz, field), value)
    return this
}

fun <T, ID> Where<T, ID>.like(clazz: Class<*>, field: KMutableProperty1<*, *>, value: Any?): Where<T, ID> {
    this.like(ReflectUtils.getColumnName(clazz, field), value)
    return this
}

fun <T, ID> Where<T, ID>.ne(clazz: Class<*>, field: KMutableProperty1<*, *>, value: Any?): Where<T, ID> {
    this.ne(ReflectUtils.getColumnName(clazz, field), value)
    return this
}

fun <T, ID> Where<T, ID>.`in`(clazz: Class<*>, field: KMutableProperty1<*, *>, vararg value: Any?): Where<T, ID> {
    this.`in`(ReflectUtils.getColumnName(clazz, field), *value)
    return this
}

fun <T, ID> Where<T, ID>.`in`(clazz: Class<*>, field: KMutableProperty1<*, *>, value: Iterable<*>): Where<T, ID> {
    this.`in`(ReflectUtils.getColumnName(clazz, field), value)
    return this
}

/**
 * Fixed levels passed to WLog: verbose 0, debug 1, info 2, warn 3, error 4, with save forwarded
 * unchanged.
 */
fun lverbose(tag: String, content: String, save: Boolean = true) {
    WLog.instance.println(tag, content, save, 0)
}

fun ldebug(tag: String, content: String, save: Boolean = true) {
    // Debug output is dropped entirely unless the application is in debug mode.
    if (WLog.instance.walletApplication.isDebug) {
        WLog.instance.println(tag, content, save, 1)
    }
}

fun linfo(tag: String, content: String, save: Boolean = true) {
    WLog.instance.println(tag, content, save, 2)
}

fun lwarn(tag: String, content: String, save: Boolean = true) {
    WLog.instance.println(tag, content, save, 3)
}

fun lerror(tag: String, content: String, save: Boolean = true) {
    WLog.instance.println(tag, content, save, 4)
}
