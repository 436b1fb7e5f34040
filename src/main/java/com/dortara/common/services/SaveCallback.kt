/*
 * Reports processing progress, then a final result with an error flag and counts.
 */
package com.dortara.common.services

interface SaveCallback {
    // 整理进度
    fun onProcessing(progress: Float)

    // 整理收尾
    fun finish(withError: Boolean, sumCount: Int, validationCount: Int)
}
