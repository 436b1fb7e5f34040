/*
 * Runs a shard-wallet transaction through three remote steps in order: send it, ask the hosting
 * service to approve it, then query it for its chain hash. Each step is a stage of one cold flow
 * and only emits the shared `Transaction` when its result reports success, so a failure or
 * exception at any stage skips every later one. After each successful step the same mutable
 * `Transaction` is updated and saved through `recordService`. Both public methods run the same
 * pipeline and differ only in how they report the outcome.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.AbsWalletApplication
import com.dortara.common.db.Transaction
import com.dortara.common.linfo
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsHostingApproveTransaction
import com.dortara.common.net.ParamsQueryTransactionInfo
import com.dortara.common.net.ResultSendShardTx
import com.dortara.common.net.ShardApi
import com.dortara.common.net.TranscationResult
import com.dortara.common.services.BaseService
import com.dortara.common.toJson
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transform

class ShardWalletTxSender(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {
    /**
     * Read once at construction; the `!!` makes the constructor throw if the local config or
     * either id is missing. Both ids go with every approval and query request.
     */
    private val deviceId: String = walletApplication.localConfigService.localConfig!!.deviceUuid!!
    private val walletId: String = walletApplication.localConfigService.localConfig!!.walletId!!

    /**
     * Returns the hash set by the final stage. If that stage did not run or did not succeed,
     * returns whatever `transaction.hash` held on entry.
     */
    suspend fun sendTx(
        call: suspend () -> BaseResult<ResultSendShardTx>,
        transaction: Transaction
    ): String? {
        // Nothing here executes until the terminal `collect()` at the end, because the flow is
        // cold.
        flow {
            val sendShardTransCryptoResult = call()
            linfo("sendTx", sendShardTransCryptoResult.toJson())
            if (sendShardTransCryptoResult.success) {
                // The server's id for the transaction is the key the approval and query stages
                // send. If it is null, their `!!` throws and the next `catch` logs it.
                transaction.teeTransId = sendShardTransCryptoResult.data.trxId
                // 1: sent, waiting for approval
                transaction.status = 1
                // The record is saved after every status change, so the stored row shows the
                // furthest stage reached.
                walletApplication.recordService.update(transaction)
                emit(transaction)
            }
        }.catch { e ->
            linfo("sendTx", e.stackTraceToString())
        }
            .transform {
                // The `catch` above only sees exceptions from the send stage. After logging, it
                // completes the flow without emitting, so this stage is skipped.
                val hostingApproveTransactionResult =
                    walletApplication.shardWalletService.validateTokenAndAction(
                        Params(
                            ParamsHostingApproveTransaction(
                                deviceId,
                                walletId,
                                it.teeTransId!!
                            )
                        ),
                        ShardApi::hostingApproveTransaction
                    )
                linfo(
                    "sendTx",
                    "hostingApproveTransactionResult=" + hostingApproveTransactionResult.toJson()
                )
                // On a non-success result nothing is emitted, so the query stage never runs and
                // the status stays 1.
                if (hostingApproveTransactionResult.success) {
                    // 2: approved
                    transaction.status = 2
                    walletApplication.recordService.update(transaction)
                    emit(transaction)
                }
            }
            .catch { e ->
                linfo("sendTx", e.stackTraceToString())
            }
            .transform {
                val queryTransactionInfoResult = walletApplication.shardWalletService.validateTokenAndAction(
                    Params(
                        ParamsQueryTransactionInfo(
                            deviceId,
                            walletId,
                            it.teeTransId!!
                        )
                    ),
                    ShardApi::queryTransactionInfo
                )

                linfo(
                    "sendTx",
                    "queryTransactionInfoResult=" + queryTransactionInfoResult.toJson()
                )
                if (queryTransactionInfoResult.success) {
                    // This is the only place the pipeline writes `hash`, and it happens only after
                    // the approval succeeded.
                    transaction.hash = queryTransactionInfoResult.data.transactionDTO.txHash
                    walletApplication.recordService.update(transaction)
                    emit(transaction)
                }
            }.catch { e ->
                linfo("sendTx", e.stackTraceToString())
            }.collect()

        // For example, if approval fails, the status stays 1 and the hash keeps its value from
        // entry.
        return transaction.hash
    }

    /**
     * Runs the same three-stage pipeline as `sendTx`, with its own log tag, but wraps the outcome
     * in a `BaseResult` instead of returning the bare hash.
     */
    suspend fun sendTx1(
        call: suspend () -> BaseResult<ResultSendShardTx>,
        transaction: Transaction
    ): BaseResult<TranscationResult> {
        flow {
            val sendShardTransCryptoResult = call()
            linfo("sendTx1", sendShardTransCryptoResult.toJson())
            if (sendShardTransCryptoResult.success) {
                transaction.teeTransId = sendShardTransCryptoResult.data.trxId
                // 1: sent, waiting for approval
                transaction.status = 1
                walletApplication.recordService.update(transaction)
                emit(transaction)
            }
        }.catch { e ->
            linfo("sendTx1", e.stackTraceToString())
        }
            .transform {
                val hostingApproveTransactionResult =
                    walletApplication.shardWalletService.validateTokenAndAction(
                        Params(
                            ParamsHostingApproveTransaction(
                                deviceId,
                                walletId,
                                it.teeTransId!!
                            )
                        ),
                        ShardApi::hostingApproveTransaction
                    )
                linfo(
                    "sendTx1",
                    "hostingApproveTransactionResult=" + hostingApproveTransactionResult.toJson()
                )
                if (hostingApproveTransactionResult.success) {
                    // 2: approved
                    transaction.status = 2
                    walletApplication.recordService.update(transaction)
                    emit(transaction)
                }
            }
            .catch { e ->
                linfo("sendTx1", e.stackTraceToString())
            }
            .transform {
                val queryTransactionInfoResult = walletApplication.shardWalletService.validateTokenAndAction(
                    Params(
                        ParamsQueryTransactionInfo(
                            deviceId,
                            walletId,
                            it.teeTransId!!
                        )
                    ),
                    ShardApi::queryTransactionInfo
                )

                linfo(
                    "sendTx1",
                    "queryTransactionInfoResult=" + queryTransactionInfoResult.toJson()
                )
                if (queryTransactionInfoResult.success) {
                    transaction.hash = queryTransactionInfoResult.data.transactionDTO.txHash
                    walletApplication.recordService.update(transaction)
                    emit(transaction)
                }
            }.catch { e ->
                linfo("sendTx1", e.stackTraceToString())
            }.collect()

        // Success is judged only by a non-empty hash, not by status. A null or empty hash gives
        // code -1 with an empty hash string. Any non-empty hash, including one already on
        // `transaction` before the call, gives code 0.
        return if (!transaction.hash.isNullOrEmpty()) {
            BaseResult(true, 0, TranscationResult(transaction.hash), "")
        } else {
            BaseResult(false, -1, TranscationResult(""), "")
        }
    }
}
