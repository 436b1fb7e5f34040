/*
 * Business exception for insufficient energy, with a default message that can be overridden.
 */
package com.dortara.common.exception

class EnergyNotEnoughException(msg: String = "能量不足") : DortaraBusinessException(msg)
