/*
 * TypeToken subclass keeping List<Unspend> element type past erasure for Gson.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Unspend
import com.google.gson.reflect.TypeToken

class CancelOrderUnspendType : TypeToken<List<Unspend>>() {}
