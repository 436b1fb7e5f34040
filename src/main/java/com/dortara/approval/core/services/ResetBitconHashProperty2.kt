/*
 * A second mutable reference to the same Unspend.hash property.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Unspend
import kotlin.reflect.KMutableProperty1

val resetBitconHashProperty2: KMutableProperty1<Unspend, String?> = Unspend::hash
