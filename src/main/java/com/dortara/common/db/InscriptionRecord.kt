/*
 * Maps one row of t_inscription_record through ORMLite, holding the commit and reveal transactions
 * of an inscription, their hashes, and the amount, fee and address strings tied to it. The
 * companion object gathers integer codes for type and status and string codes for op. The entity
 * itself has no logic, so callers set and read these codes directly.
 */
package com.dortara.common.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_inscription_record")
class InscriptionRecord {
    /**
     * ORMLite fills id when the row is created, so it stays 0 until the record is inserted.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    /**
     * Nullable, so a record can be saved with a NULL index.
     */
    @DatabaseField(columnName = "index")
    var index: Int? = null

    @DatabaseField(columnName = "commit_raw_tx")
    var commitRawTx: String? = null

    @DatabaseField(columnName = "commit_tx_hash")
    var commitTxHash: String? = null

    @DatabaseField(columnName = "reveal_raw_tx")
    var revealRawTx: String? = null

    @DatabaseField(columnName = "reveal_tx_hash")
    var revealTxHash: String? = null

    @DatabaseField(columnName = "inscription_id")
    var inscriptionId: String? = null

    @DatabaseField(columnName = "inscription_value")
    var inscriptionValue: Long = 0

    /**
     * Defaults of 0 for status and type equal STATUS_WAITING and TYPE_COMMIT, so a new record
     * starts in those states unless they are set.
     */
    @DatabaseField(columnName = "status")
    var status: Int = 0

    @DatabaseField(columnName = "type")
    var type: Int = 0

    @DatabaseField(columnName = "transaction_record_id")
    var transactionRecordId: String = ""

    @DatabaseField(columnName = "currency")
    var currency: String = ""

    @DatabaseField(columnName = "address")
    var address: String = ""

    @DatabaseField(columnName = "inscribe_address")
    var inscribeAddress: String = ""

    @DatabaseField(columnName = "fee")
    var fee: String = ""

    @DatabaseField(columnName = "op")
    var op: String = ""

    @DatabaseField(columnName = "tick")
    var tick: String = ""

    @DatabaseField(columnName = "amount")
    var amount: String = ""

    @DatabaseField(columnName = "fee_tx_amount")
    var feeTxAmount: String = ""

    @DatabaseField(columnName = "accelerate")
    var accelerate: Boolean = false

    /**
     * The property name differs from its column, so raw queries and where clauses must use inputs,
     * not unspents.
     */
    @DatabaseField(columnName = "inputs")
    var unspents: String = ""


    companion object {
        const val OP_DEPLOY = "deploy"

        const val OP_MINT = "mint"

        const val OP_TRANSFER = "transfer"
        const val TYPE_COMMIT = 0
        const val TYPE_REVEAL = 1

        const val STATUS_WAITING = 0
        const val STATUS_WAITING_BROADCAST = 1
        const val STATUS_WAITING_CONFIRM = 2
        const val STATUS_INSCRIPTION_COMPLETE = 3
        const val STATUS_INSCRIPTION_CANCELED = 4
        const val STATUS_INSCRIPTION_SPENT = 5
    }
}
