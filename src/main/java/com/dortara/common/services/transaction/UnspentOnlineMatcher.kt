/*
 * Builds a predicate matching an unspent against existsUnspent on address, hash and output number
 * together.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Online unspent membership checker. */
internal fun unspentOnlineMatcher(existsUnspent: List<Unspend>): (Unspend) -> Boolean {
    // An empty existsUnspent makes this predicate false for every input.
    return { netUnspend ->
        existsUnspent.any { unspend ->
            unspend.address == netUnspend.address &&
                    unspend.hash == netUnspend.hash &&
                    unspend.outputNo == netUnspend.outputNo
        }
    }
}
