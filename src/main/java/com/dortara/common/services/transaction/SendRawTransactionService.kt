/*
 * Broadcasts the pending transactions for a currency list. It loads them from the record service,
 * groups them by source address and sends each one through sendTx inside a flow. Within one
 * address, a failed normal send cancels that transaction and every later one. A failed accelerated
 * send deletes only its own record. Errors in the flow body are logged rather than thrown, and
 * cache cleanup runs when the flow finishes.
 */
package com.dortara.common.services.transaction

import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.services.IRecordService
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

open class SendRawTransactionService(
    internal val recordService: IRecordService,
    internal val currency: List<String>
) {
    internal val TAG = "BroadcastService"


    /**
     * Maps a source address to its transactions. clearCache reports these entries and then empties
     * the map.
     */
    private val skipAddressCache: HashMap<String, List<Transaction>> by lazy {
        HashMap()
    }


    suspend fun start() {
        // This call sits outside the flow, so an exception here reaches the caller and is not
        // logged by catch.
        val prepareToBroadcastData = recordService.getPrepareToBroadcastData(currency)

        flow {
            if (prepareToBroadcastData.isNotEmpty()) {
                log(
                    TAG,
                    "$currency 检索到${prepareToBroadcastData.size}待广播条数据,开始广播"
                )
            }
            // The sort is stable and groupBy keeps encounter order, so accelerated transactions
            // come first within each address. For example, [n1, a1, n2] from one address becomes
            // [a1, n1, n2].
            prepareToBroadcastData.sortedByDescending {
                it.accelerate
            }.groupBy {
                it.sourceAddress
            }.forEach {
                // The first transaction's currency decides the ordering for the whole group. A
                // null currency throws, which ends the flow through catch.
                val txCurrency = it.value.first().currency!!
                // Ethereum transactions are broadcast in nonce order (stored in extraData)
                val txs = if (GoCoinHelper.isEthereum(txCurrency)) {
                    // This re-sort drops the accelerated-first order. Null extraData sorts first,
                    // and a non-numeric value throws NumberFormatException.
                    it.value.sortedBy { tx -> tx.extraData?.toInt() }
                } else {
                    it.value
                }
                for (tx in txs) {
                    val isSuccess = recordService.sendTx(tx)
                    // A failed accelerated tx drops only its own record. A failed normal tx
                    // deletes the records from its position in txs to the end, then stops
                    // this address.
                    if (!isSuccess) {
                        if (!tx.accelerate) {
                            linfo(
                                TAG,
                                "$currency - ${it.key} broadcast failed \n--Prohibiting further broadcast actions for ${it.key} in this iteration--"
                            )
                            // With txs [a1, n1, n2], a failure at n1 deletes n1 and n2. a1 was
                            // already sent.
                            recordService.deleteHotTxRecordsByRecordId(*txs.subList(
                                txs.indexOf(tx),
                                txs.size
                            ).map {
                                it.recordId
                            }.toTypedArray())

                            linfo(
                                TAG,
                                "$currency - ${it.key} pending transactions have been cancelled due to broadcast error"
                            )


                            // This leaves only the current address's loop, so later addresses are
                            // still broadcast.
                            break
                        } else {
                            recordService.deleteHotTx(tx)
                        }

                    }
                }
            }
            // collect() discards this value, so the emission only runs the flow to completion.
            emit(prepareToBroadcastData)
        }.catch {
            // Any exception from the body, including a failing sendTx, ends the whole pass here.
            // start then returns normally.
            lwarn(TAG, "广播数据异常${it.stackTraceToString()}")

        }.onCompletion {
            // This runs whether the body finished or threw.
            clearCache()
        }.collect()

    }



    /**
     * Reports each cached address's transactions through updateErrorLog with code "8" and logs the
     * cancellation. It then empties the cache so the next start begins fresh.
     */
    private fun clearCache() {
        skipAddressCache.forEach { (address, l) ->
            val list = l.map { it.recordId }
            recordService.updateErrorLog("8", *l.toTypedArray())

            linfo(
                TAG,
                "$currency - $address pending transactions have been cancelled due to broadcast error"
            )
        }
        skipAddressCache.clear()
    }}
