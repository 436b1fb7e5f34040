/*
 * LogBody with String keys and values that carries a throwable's full stack trace under the key
 * message. Its overrides only delegate to LogBody.
 */
package com.dortara.common.log

class ThrowableLog: LogBody<String, String>() {
    override fun get(key: String): String? {
        return super.get(key)
    }

    /**
     * Stores the whole stack trace text, not just the throwable's message.
     */
    fun setError(throwable: Throwable) {
        put("message", throwable.stackTraceToString())
    }

    override fun remove(key: String): String? {
        return super.remove(key)
    }

    override fun containsValue(value: String): Boolean {
        return super.containsValue(value)
    }

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }


    override fun getOrDefault(key: String, defaultValue: String): String {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String, value: String): Boolean {
        return super.remove(key, value)
    }


}
