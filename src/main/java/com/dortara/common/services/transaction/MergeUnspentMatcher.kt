package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Returns whether an unspent is in the second list of the decoded data, by hash and output number. */
internal fun mergeUnspentMatcher(decodedData: Pair<List<Unspend>, List<Unspend>>): (Unspend) -> Boolean {
    // Only the second list is checked, by hash plus output number; address is ignored.
    return { netData ->
        decodedData.second.any { unspend ->
            netData.hash == unspend.hash && netData.outputNo == unspend.outputNo
        }
    }
}
