package com.dortara.common.exception

/**
 * It extends Exception directly, so handlers for DortaraBusinessException will not catch it.
 */
class DatabaseInitialException : Exception {
    constructor(message: String) : super(message)

    constructor() : super()
}
