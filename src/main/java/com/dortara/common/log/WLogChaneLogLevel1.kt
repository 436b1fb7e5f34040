/*
 * Invoking this object yields the DeviceInfo logLevel property reference, inlined wherever called.
 */
package com.dortara.common.log

object WLogChaneLogLevel1  {
    inline operator  fun invoke() = DeviceInfo::logLevel
}
