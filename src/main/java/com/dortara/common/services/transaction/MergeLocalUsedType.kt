/*
 * Gson type token mergeLocalUsedUnspents uses to decode extraData into List<Unspend>.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend
import com.google.gson.reflect.TypeToken

class MergeLocalUsedType : TypeToken<List<Unspend>>()
