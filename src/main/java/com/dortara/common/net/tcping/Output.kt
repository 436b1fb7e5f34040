package com.dortara.common.net.tcping

/**
 * Receives the text lines of a probe as they are produced.
 */
interface Output {
    fun write(line: String)
}
