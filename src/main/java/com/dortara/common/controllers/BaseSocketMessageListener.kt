/*
 * Routes incoming websocket text requests to controller methods annotated with Cmd, matching the
 * annotation name against the request's req field. onMessage parses on a two-thread pool, resolves
 * the method through a reflection-filled cache and either replies with error code "1000" or hands
 * off to newCmdMessage, which runs the call on the websocket dispatcher. A ResponseObj result is
 * sent back through the shared client, and its req is then published on the companion channel.
 */
package com.dortara.common.controllers

import com.dortara.common.annontation.Cmd
import com.dortara.common.log.WLog
import com.dortara.common.lwarn
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.WalletWebSocketListener
import com.dortara.common.net.websocket.WalletWebsocket
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.utils.CoroutineUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Executors

open class BaseSocketMessageListener(private val messageController: BaseSocketMessageController) :
    WalletWebSocketListener() {

    //用于存放通过反射得到的接口方法map
    private val cmdMethodMap = Collections.synchronizedMap(HashMap<String, Method>())
    private val webSocketClient: WalletWebsocket = OkhttpWebSocketClient.get()
    private val wsCoroutineScope = CoroutineScope(Executors.newFixedThreadPool(2).asCoroutineDispatcher())

    private val channels = HashMap<Method, Channel<RequestObj<String>>>()
    private val publicChannel = Channel<Pair<Method, RequestObj<String>>>(Channel.UNLIMITED)

    internal suspend fun newCmdMessage(method: Method, params: RequestObj<String>) {
        // Fire-and-forget: the caller does not wait for the controller call, and the new scope has
        // no parent, so cancelling wsCoroutineScope does not cancel it.
        CoroutineScope(CoroutineUtils.DISPATCHER_WEBSOCKET).launch {
            invokeControllerMethod(method, params)
        }
    }

    private suspend fun invokeControllerMethod(method: Method, message: RequestObj<String>) {
        try {
            // Controller methods must take the client and the request, in that order; a mismatched
            // signature or an exception thrown inside the method is caught below.
            val rst = method.invoke(messageController, OkhttpWebSocketClient.get(), message)
            if (rst is ResponseObj) {
                webSocketClient.sendMessage(rst)
                // The companion channel has no buffer, so this suspends until some receiver takes
                // the value.
                bisSocketChannel.send(message.req)
            }
        } catch (e: Exception) {
            //异常捕获处理
            WLog.instance.recordException(e)
            lwarn(javaClass.simpleName, e.stackTraceToString())
            // Reuses the same "1000" code that unknown commands get.
            webSocketClient.sendMessage(message.toErrorResponse("1000"))
        }
    }

    override fun onMessage(webSocket: WalletWebsocket, text: String) {
        // TODO 是否需要检测请求，对于请求时间超时的，直接放弃执行
        if (JSONObject(text).keySet().contains("req")) {
            wsCoroutineScope.launch {
                val requestObj: RequestObj<String> = Gson().fromJson(
                    text, object :
                        TypeToken<RequestObj<String>>() {}.type
                )
                var method = cmdMethodMap[requestObj.req]
                if (method == null) {
                    val methods = messageController::class.java.methods
                    methods.forEach {
                        val cmdMethod = it.getAnnotation(Cmd::class.java)
                        cmdMethod?.apply {
                            // If several methods share a name, the last one in the reflection
                            // order overwrites the cached entry.
                            if (name == requestObj.req) {
                                method = it
                                cmdMethodMap[requestObj.req] = it
                            }
                        }
                    }
                }
                if (method == null) {

                    /**
                     * 接口请求不存在返回ERROR
                     */
                    val responseObj = ResponseObj().apply {
                        rep = requestObj.req
                        id = requestObj.id
                        code = "1000"
                    }
                    webSocketClient.sendMessage(responseObj)
                } else {
                    newCmdMessage(method!!, requestObj)
                }
            }
        }
    }


    companion object {
        // receives the req of every request answered with a ResponseObj
        val bisSocketChannel = Channel<String>(onUndeliveredElement = {})
    }
}
