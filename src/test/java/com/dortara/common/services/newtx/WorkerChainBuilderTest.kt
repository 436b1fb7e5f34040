/*
 * Builds handler chains from recording Step handlers placed around ValidateTxDataHandler and runs
 * each chain over a batch on the test application. Each Step records its name and the batch it
 * got, then passes the same batch to nextHandler. The lists visits, errorLogs and sentTx show
 * which handlers ran and which transactions were logged under which code. They also show what
 * reached the broadcast, with syncBroadCast set.
 */
package com.dortara.common.services.newtx

import com.dortara.common.TestWalletApplication
import com.dortara.common.db.Transaction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkerChainBuilderTest {
    private val app = TestWalletApplication()
    private val visits = mutableListOf<Pair<String, List<Transaction>>>()

    private inner class Step(val name: String, val fail: Boolean = false) : TransactionHandler(app) {
        override suspend fun doWork(currency: String, transactions: Collection<Transaction>) {
            visits += name to transactions.toList()
            // A failing Step throws after it records its visit, so it appears in visits but
            // nothing after it runs.
            if (fail) throw IllegalStateException("$name failed")
            nextHandler?.handleTx(currency, transactions)
        }
    }

    private val tx1 = Transaction().apply { recordId = "r1" }
    private val tx2 = Transaction().apply { recordId = "r2" }

    @Test
    fun handlersRunInOrderAndTheChainEndsWithTheBroadcast() {
        app.syncBroadCast = true
        app.invalidTx += tx2
        val chain = WorkerChainBuilder()
            .next(Step("a"))
            .next(ValidateTxDataHandler(app))
            .next(Step("b"))
            .build()
        runBlocking { chain.handleTx("ETH", listOf(tx1, tx2)) }

        // tx2 is listed in invalidTx, so ValidateTxDataHandler drops it. As a result, b sees only
        // tx1, tx2 is logged under "6", and only tx1 is sent.
        assertEquals(listOf("a" to listOf(tx1, tx2), "b" to listOf(tx1)), visits)
        assertEquals(listOf("6" to listOf(tx2)), app.errorLogs)
        assertEquals(listOf(tx1), app.sentTx)
    }

    @Test
    fun anErrorStopsTheChainAndMarksTheBatch() {
        app.syncBroadCast = true
        val chain = WorkerChainBuilder()
            .next(Step("a"))
            .next(Step("b", fail = true))
            .next(Step("c"))
            .build()
        runBlocking { chain.handleTx("ETH", listOf(tx1)) }

        assertEquals(listOf("a", "b"), visits.map { it.first })
        // The thrown error logs the whole batch under "5" and nothing is sent.
        assertEquals(listOf("5" to listOf(tx1)), app.errorLogs)
        assertEquals(emptyList<Transaction>(), app.sentTx)
    }
}
