/*
 * Logs uncaught coroutine exceptions as full stack traces through linfo under the WLog tag,
 * without rethrowing them.
 */
package com.dortara.common.log

import com.dortara.common.linfo
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

    /**
     * Keyed as CoroutineExceptionHandler, so coroutines given this element in their context
     * consult it.
     */
    class WLogExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            linfo("WLog", exception.stackTraceToString())
        }
    }
