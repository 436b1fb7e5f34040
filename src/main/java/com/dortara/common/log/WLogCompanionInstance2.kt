/*
 * A top-level lambda that constructs a fresh WLog on every call, with no caching.
 */
package com.dortara.common.log

val logger:()-> WLog = {
    WLog()
}
