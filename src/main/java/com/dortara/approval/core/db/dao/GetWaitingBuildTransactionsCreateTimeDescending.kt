package com.dortara.approval.core.db.dao

// Orders build records by creation time, newest first.
class GetWaitingBuildTransactionsCreateTimeDescending : Comparator<com.dortara.approval.core.db.TransactionBuildRecord> {
    override fun compare(o1: com.dortara.approval.core.db.TransactionBuildRecord, o2: com.dortara.approval.core.db.TransactionBuildRecord): Int {
        // Arguments are swapped so larger createTime sorts first; equal times give 0.
        return compareValues(o2.createTime, o1.createTime)
    }
}
