/*
 * Abstract base for the business exceptions, handing each message to Exception.
 */
package com.dortara.common.exception

abstract class DortaraBusinessException(msg: String): Exception(msg)
