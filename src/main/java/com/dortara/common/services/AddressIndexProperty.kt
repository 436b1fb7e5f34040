/*
 * Holds a property reference to Address.addressIndex, usable as a getter function of Address.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal val addressIndexProperty = Address::addressIndex
