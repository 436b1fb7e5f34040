/*
 * Mutable reference to Unspend.outputNo, readable and writable on any Unspend.
 */
package com.dortara.approval.core.services

import com.dortara.common.db.Unspend
import kotlin.reflect.KMutableProperty1

val cancelOrderOutputNoProperty: KMutableProperty1<Unspend, Int> = Unspend::outputNo
