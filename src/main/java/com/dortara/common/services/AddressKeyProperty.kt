/*
 * Holds a property reference to Address.address, usable as a getter function of Address.
 */
package com.dortara.common.services

import com.dortara.common.db.Address

internal val addressKeyProperty = Address::address
