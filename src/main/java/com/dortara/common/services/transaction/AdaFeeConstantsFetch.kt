package com.dortara.common.services.transaction

import com.dortara.common.services.FeeService

/** Fetches ADA fee constants from FeeService. */
internal suspend fun adaFeeConstantsFetch(): Pair<String, String> {
     // Suspends until FeeService returns; the pair is passed on unchanged.
     return FeeService.getAdaFeeConstants()
}
