/*
 * Handles commands sent by the websocket server. Each handler is tagged with @Cmd and receives the
 * socket client plus a request whose data is a JSON string, which Gson parses into a typed
 * payload. Most handlers answer null or empty data with error code 1003 and build their reply from
 * the request with toSuccessResponse or toErrorResponse. disconnect returns nothing and reconnects
 * instead. ping stores the server-local clock offset in the shared TIME_DIFF. authentication signs
 * server text with the locally stored private key, and auth_result passes the parsed result to the
 * authResult callback. The remaining handlers change the log level, upload logs, or create EOS and
 * TRON staking transactions through the record service.
 */
package com.dortara.common.controllers

import com.dortara.common.AbsWalletApplication
import com.dortara.common.TIME_DIFF
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lwarn
import com.dortara.common.annontation.Cmd
import com.dortara.common.db.EosResource
import com.dortara.common.log.WLog
import com.dortara.common.net.Api
import com.dortara.common.net.websocket.AuthMessage
import com.dortara.common.net.websocket.AuthResult
import com.dortara.common.net.websocket.EosResourceTradeParams
import com.dortara.common.net.websocket.HeartbeatMessage
import com.dortara.common.net.websocket.LogLevel
import com.dortara.common.net.websocket.PullLogParams
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.TrxStakeResourceParams
import com.dortara.common.net.websocket.WalletWebsocket
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.net.websocket.toSuccessResponse
import com.dortara.common.utils.cypto.RSASignature
import com.google.gson.Gson

import java.lang.reflect.Method
import java.sql.SQLException

/**
 * authResult is a public var that can be set after construction. While it is null, auth_result
 * still replies with success but notifies no one.
 */
abstract class BaseSocketMessageController(
    private val walletApplication: AbsWalletApplication,
    var authResult: ((AuthResult) -> Unit)? = null
) {
    private val TAG = "websocket"
    private val gson = Gson()
    /**
     * Milliseconds. Going past this limit only writes a log line; ping still replies with success.
     */
    private val MAX_TIME_DIFF = 10000


    /**
     * 处理服务器心跳，记录服务器与本地的时间差
     */
    @Cmd("ping")
    open fun ping(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        // Runs before the data check, so a ping with empty data still refreshes the heartbeat time
        // even though it gets error 1003.
        webSocketClient.flushHeartbeatTime()
        log(TAG, "收到websocket心跳")
        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        val heartbeatMessage = gson.fromJson(params.data, HeartbeatMessage::class.java)
        val current = System.currentTimeMillis()
        // Positive means the server clock is ahead. Example: server 1000015000, local 1000000000
        // gives a diff of 15000, which is over 10000 and so gets logged.
        val diff = heartbeatMessage.timestamp - current
        // Stored even when it exceeds MAX_TIME_DIFF.
        TIME_DIFF = diff
        if (Math.abs(diff) > MAX_TIME_DIFF) {
            log(TAG, "心跳时间戳对比当前时间已超过" + MAX_TIME_DIFF + "ms")
        }
        return params.toSuccessResponse()

    }


    /**
     * 服务器要求断开连接，断开后重新连接
     */
    @Cmd("disconnect")
    open fun disconnectFromServer(webSocketClient: WalletWebsocket, params: RequestObj<String>) {
        linfo(TAG, params.data.toString())
        // Drops the current connection first, then reconnects to the base socket URL with this
        // device's id appended.
        webSocketClient.onlyDisconnect()
        webSocketClient.reconnect(Api.SOCKET_BASE_URL + walletApplication.deviceId)
    }

    /**
     * 签名服务器给过来的参数
     */
    @Cmd("authentication")
    open fun authentication(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {

        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "authentication-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        val authMessage = gson.fromJson(params.data, AuthMessage::class.java)
        val config = walletApplication.localConfigService.localConfig
        // Null either when no local config exists or when it holds no key; both cases lead to
        // error 1002.
        val userData = config?.privateKey
        val sourceText = authMessage.text
        if (null != userData) {
            // Signs the server's text with SHA256withRSA over its UTF-8 bytes. An empty signature
            // is treated as failure and answered with 1001.
            val resultSign = RSASignature.signBySHA256WithRSA(sourceText, userData, "utf-8")
            if (resultSign.isNotEmpty()) {
                val result = HashMap<String, String>()
                result["sign"] = resultSign
                log(TAG, "authentication-签名成功，与服务器对接")
                return params.toSuccessResponse(result)
            } else {
                log(TAG, "authentication-签名失败")
                return params.toErrorResponse("1001")
            }
        } else {
            lwarn(TAG, "authentication-未找到本地通信私钥")
            return params.toErrorResponse("1002")
        }

    }


    @Cmd("auth_result")
    fun authenticationResult(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {

        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        val result = gson.fromJson(params.data, AuthResult::class.java)
        // Runs the callback before the success reply is returned, so a callback that throws
        // prevents that reply.
        authResult?.invoke(result)
        return params.toSuccessResponse()

    }


    /**
     * 修改日志等级
     */
    @Cmd("log_level")
    @Throws(SQLException::class)
    fun changeLogLevel(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        // Gson can return null, for example for a JSON null literal, and that case is also
        // answered with 1003.
        val level = gson.fromJson(params.data, LogLevel::class.java) ?: return params.toErrorResponse("1003")
        WLog.instance.chaneLogLevel(level)
        return params.toSuccessResponse()
    }

    /**
     * 拉取远端日志
     */
    @Cmd("get_log_zip")
    @Throws(Exception::class)
    fun pullLogs(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        // Checked before parsing, so a disallowed upload is refused with 4001 whatever the payload
        // is.
        if(!walletApplication.logService.allowUploadRuntimeLog()) return params.toErrorResponse("4001")
        val pullLogParams =
            gson.fromJson(params.data, PullLogParams::class.java) ?: return params.toErrorResponse("1003")
        WLog.instance.pullLog(pullLogParams)
        return params.toSuccessResponse()
    }

    /**
     * EOS 资源交易
     */
    @Cmd("api_eos_resource_trade")
    fun eosResourceTrade(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        val resourceTradeParams =
            gson.fromJson(params.data, EosResourceTradeParams::class.java) ?: return params.toErrorResponse("1003")
        val stakeResource = EosResource(
            resourceTradeParams.ramAmount.toDoubleOrNull(),
            resourceTradeParams.cpuAmount.toDoubleOrNull(),
            resourceTradeParams.netAmount.toDoubleOrNull()
        )
        walletApplication.recordService.generateEosStakeTransaction(
            resourceTradeParams.recordId,
            stakeResource,
            resourceTradeParams.tradeType != "3"
        )
        return params.toSuccessResponse()
    }

    /**
     * tron 质押
     */
    @Cmd("trx_stake_resource")
    fun trxStakeResource(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null || params.data.isEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        val trxParams =
            gson.fromJson(params.data, TrxStakeResourceParams::class.java) ?: return params.toErrorResponse("1003")

        // A null result from the record service is answered with error 0001.
        walletApplication.recordService.generateTrxStakeTransaction(
            trxParams.recordId,
            trxParams.account,
            trxParams.amount,
            trxParams.resourceType
        ) ?: return params.toErrorResponse("0001")
        return params.toSuccessResponse()
    }

    /**
     * 判断该方法是否为高频调用的方法，子类可重写
     */
    open fun isHighFrequencyInvoked(method: Method): Boolean {
        // Returns false for every method unless a subclass overrides it.
        return false
    }
}
