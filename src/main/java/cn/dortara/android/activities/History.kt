/*
 * Holds one transaction build record plus an initially empty list of grouped records.
 */
package cn.dortara.android.activities

import com.dortara.approval.core.db.TransactionBuildRecord

class History(val transactionBuildRecord: TransactionBuildRecord) {
    val groupedRecords: MutableList<TransactionBuildRecord> = ArrayList()
}
