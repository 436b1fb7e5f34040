/*
 * Carries the device UUID as the only field of a request parameter.
 */
package com.dortara.approval.core.net

data class CurrencyConfigParam(val deviceUuid: String)
