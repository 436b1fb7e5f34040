/*
 * Business exception for insufficient bandwidth, with a default message that callers may override.
 */
package com.dortara.common.exception

class BandwidthNotEnoughException(msg: String = "带宽不足") : DortaraBusinessException(msg)
