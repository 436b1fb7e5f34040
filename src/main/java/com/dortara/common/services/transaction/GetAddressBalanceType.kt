package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend
import com.google.gson.reflect.TypeToken

/** Gson type token for `List<Unspend>` JSON payloads. */
class GetAddressBalanceType : TypeToken<List<Unspend>>()
