/*
 * Mutable reference to Unspend.hash, readable and writable on any Unspend.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Unspend
import kotlin.reflect.KMutableProperty1

val resetBitconHashProperty: KMutableProperty1<Unspend, String?> = Unspend::hash
