package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Returns whether an unspent already exists in the given list, by address, hash and output number. */
internal fun feeAndAmountMatcher(existsUnspent: List<Unspend>): (Unspend) -> Boolean {
    // All three fields must match; the same hash with another output number counts as new.
    return { netUnspend ->
        existsUnspent.any { unspend ->
            unspend.address == netUnspend.address &&
                    unspend.hash == netUnspend.hash &&
                    unspend.outputNo == netUnspend.outputNo
        }
    }
}
