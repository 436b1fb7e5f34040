/*
 * Links the handlers added with next into a chain and returns its head.
 */
package com.dortara.common.services.newtx

import java.util.LinkedList

class WorkerChainBuilder {
    private val transactionHandlers = LinkedList<TransactionHandler>()

    fun next(transactionHandler: TransactionHandler): WorkerChainBuilder {
        this.transactionHandlers.add(transactionHandler)
        return this
    }

    /**
     * The first handler added stays the head, and ClearBalanceCache is inserted right after it.
     * When syncBroadCast is on, SyncBroadCastTxHandler is appended last. Building drains the list,
     * so a second build on the same builder throws.
     */
    fun build(): TransactionHandler {
        val handler = transactionHandlers.poll()
            ?: throw Exception("TransactionHandler 不能为空")
        transactionHandlers.addFirst(ClearBalanceCache(handler.walletApplication))
        if (handler.walletApplication.syncBroadCast) {
            next(SyncBroadCastTxHandler(handler.walletApplication))
        }
        var first = handler
        while (transactionHandlers.isNotEmpty()) {
            val last = transactionHandlers.poll()
            first.nextHandler = last
            first = last!!
        }
        return handler
    }
}
