package com.dortara.common.log

/**
 * Key-value body of a runtime log entry, stored in RunTimeLog.paramsObj and written as JSON.
 */
open class LogBody<K, V> : HashMap<K, V>()
