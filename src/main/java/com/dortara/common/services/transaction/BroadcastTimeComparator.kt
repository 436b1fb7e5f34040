/*
 * Orders pairs by their Transaction's broadcastTime and ignores the second element; compareValues
 * ranks null times first.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Transaction

object BroadcastTimeComparator : Comparator <Pair<Transaction,*>>{
    override fun compare(o: Pair<Transaction, *>, o1: Pair<Transaction, *>): Int {
    return compareValues(o.first.broadcastTime, o1.first.broadcastTime)
    }
}
