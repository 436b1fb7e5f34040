/*
 * Business exception for failing to obtain energy usage; its message can be overridden.
 */
package com.dortara.common.exception

class EnergySpentGetFailedException(msg: String = "能量用量获取失败") : DortaraBusinessException(msg)
