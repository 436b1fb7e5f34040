package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Filters unspent rows that are part of unconfirmed transaction hashes. */
internal fun unconfirmedUnspentFilter(unconfirmedHashes: List<String>): (Unspend) -> Boolean {
    // Scans the list for each row; an empty list matches nothing.
    return { unspend -> unconfirmedHashes.contains(unspend.hash) }
}
