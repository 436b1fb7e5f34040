package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Sorts unspents by value, largest first. */
class UnspentValueDescendingComparator : Comparator<Unspend> {
    /** Orders unspent entries by value descending. */
    override fun compare(a: Unspend, b: Unspend): Int {
        // Arguments are swapped to reverse natural order, so the largest value comes first.
        return compareValues(b.valueDecimal, a.valueDecimal)
    }
}
