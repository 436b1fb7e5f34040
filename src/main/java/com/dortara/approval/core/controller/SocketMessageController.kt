/*
 * Answers server commands that arrive over a websocket: each @Cmd method takes a RequestObj whose
 * data is a JSON string, answers null or empty data with error code 1003, parses the data with
 * Gson and passes it to the withdrawal, record or address services, or returns an error code. The
 * sync_pubkey and del_pubkey handlers share the verification fields and
 * Constants.localReviewPubkeys. Both save the resulting key list by first calling disablePreKeys
 * and then inserting a new LocalPublicKey row with status 1, so the newest row is the only active
 * one.
 */
package com.dortara.approval.core.controller

import com.alibaba.fastjson.JSON
import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.common.utils.GoogleAuthenticator
import com.dortara.approval.core.db.LocalPublicKey
import com.dortara.approval.core.db.WithdrawRequestCache
import com.dortara.approval.core.services.WithdrawRecordService
import com.dortara.approval.core.utils.Constants
import com.dortara.common.annontation.Cmd
import com.dortara.common.controllers.BaseSocketMessageController
import com.dortara.common.exception.AddressNotFoundException
import com.dortara.common.exception.InsufficientBalanceException
import com.dortara.common.linfo
import com.dortara.common.log
import com.dortara.common.lerror
import com.dortara.common.lwarn
import com.dortara.common.md5
import com.dortara.common.net.websocket.AccelerateMessage
import com.dortara.common.net.websocket.RequestObj
import com.dortara.common.net.websocket.ResponseObj
import com.dortara.common.net.websocket.SolCreateNonceAccountParams
import com.dortara.common.net.websocket.WalletWebsocket
import com.dortara.common.net.websocket.toErrorResponse
import com.dortara.common.net.websocket.toSuccessResponse
import com.dortara.common.serverTime
import com.dortara.common.services.LocalConfigService
import com.dortara.common.utils.ReflectUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.common.utils.cypto.OTP
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import org.apache.commons.codec.binary.Base32
import java.lang.reflect.Method

/**
 * 处理 websocket 消息命令的控制器
 */
class SocketMessageController(
    localConfigService: LocalConfigService
) : BaseSocketMessageController(
    WalletApplication.INSTANCE
) {
    companion object {
        /**
         * After a successful sync_pubkey, further sync_pubkey calls within 60 seconds are refused
         * with 2005.
         */
        private const val CORRECT_KEY_SET_MIN_INTERVAL = 60 * 1000L
        /**
         * Once MIN_WRONG_COUNT failures have built up, sync_pubkey is refused for 2 minutes,
         * measured from the latest attempt.
         */
        private const val WRONG_KEY_SET_MIN_INTERVAL = 2 * 60 * 1000L
        private const val MIN_WRONG_COUNT = 5
        private const val TAG = "websocket"
    }

    // 标记公钥是否可以设置
    private var lastVerifyResult = false
    /**
     * Milliseconds of the last sync_pubkey attempt that got past parameter checks, whether it
     * passed or failed.
     */
    private var lastVerifyTime: Long = 0L
    /**
     * Consecutive failed signature checks; a success resets it to 0.
     */
    private var verifyErrorCount = 0

    private val withdrawRecordService by lazy {
        WithdrawRecordService(WalletApplication.INSTANCE)
    }
    private val gson = Gson()

    private val highFrequencyMethods: MutableList<String> = mutableListOf(
        "sync_txstatus",
        "withdraw_records"
    )

    override fun isHighFrequencyInvoked(method: Method): Boolean {
        // Methods without a @Cmd annotation are never counted as high frequency.
        val annotation = method.getAnnotation(Cmd::class.java)?: return false
        return highFrequencyMethods.contains(annotation.name)
    }

    @Cmd(name = "authentication")
    override fun authentication(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        val obj = super.authentication(webSocketClient, params)
        // On a "0000" result, the base class's data is parsed as a JSON object and two support
        // flags are added before answering.
        return if (obj.code == "0000") {
            val jsonObject = JSON.parseObject("${obj.data}")!!
            // 返回可用的websocket命令
            jsonObject["cancelOrderSupport"] = 1
            jsonObject["multiSenderSupport"] = 1
            params.toSuccessResponse(jsonObject)
        } else {
            obj
        }
    }

    @Cmd(name = "sync_pubkey")
    fun updatePubKey(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        // For example, a success at t=0 blocks a call at t=30s but allows one at t=61s; after the
        // fifth failure at t, a call at t+100s is blocked and one at t+121s is allowed, and if
        // that one fails too the count is 6, which still triggers the lockout.
        if ((lastVerifyResult && ((System.currentTimeMillis() - lastVerifyTime) < CORRECT_KEY_SET_MIN_INTERVAL))
            || (verifyErrorCount >= MIN_WRONG_COUNT && ((System.currentTimeMillis() - lastVerifyTime) < WRONG_KEY_SET_MIN_INTERVAL))
        ) {
            return params.toErrorResponse("2005")
        }
        if (params.data == null) {
            log(TAG,"sync_pubkey-服务器参数为空")
            return params.toErrorResponse("1003")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "sync_pubkey-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        // The payload carries the key list as a JSON string plus a signature over it, and both
        // must be non-empty.
        val pubkey: ServerPubkey = gson.fromJson(params.data, ServerPubkey::class.java)
        if (pubkey.sign.isEmpty() || pubkey.pubkeys.isEmpty()) {
            log(TAG,"sync_pubkey-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        // 公钥更新消息
        lastVerifyTime = System.currentTimeMillis()
        val code = WalletApplication.INSTANCE.localConfigService.googleKey
        // The loop tries i = -2, -1 and 0, so the authenticator code is checked for the current
        // 30-second window and the two windows before it.
        val delay = 30 * 1000
        val codeBytes = Base32().decode(code)
        for (i in -2 until 1) {
            log(TAG, "sync_pubkey-校验谷歌码第${i + 2}次")
            val time = serverTime() + (i * delay)
            // Milliseconds are turned into a 30-second step count; for example 90_000 ms gives
            // step 3.
            val googleCode = GoogleAuthenticator.verifyCode(codeBytes, time / 1000 / 30)
            // The HMAC key is the authenticator code followed by the double MD5 of the stored user
            // password, and the signature is HMAC-SHA256 of the raw pubkeys string, compared
            // without regard to case.
            val signKey = googleCode +
                    (WalletApplication.INSTANCE.localConfigService.userPassword?.md5()?.md5())
            val sign = OTP.hmacSha256(pubkey.pubkeys, signKey)
            if (sign.equals(pubkey.sign, true)) {
                log(TAG, "sync_pubkey-签名校验通过")
                val token = object : TypeToken<List<HashMap<String, String>>>() {}.type
                // On a match, the in-memory key list is replaced with the pubkeys string parsed as
                // a list of string maps.
                Constants.localReviewPubkeys.clear()
                Constants.localReviewPubkeys.addAll(
                    Gson().fromJson(pubkey.pubkeys, token)
                )
                lastVerifyResult = true
                verifyErrorCount = 0
                log(TAG, "sync_pubkey-公钥数据入库")
                val dao: Dao<LocalPublicKey, Int> = DaoManager.createDao(
                    WalletApplication.INSTANCE.hotDataConnectionSource,
                    LocalPublicKey::class.java
                )
                // Older active rows must be switched off before the new row is inserted, otherwise
                // several rows would stay at status 1.
                disablePreKeys(dao)
                val newKey = LocalPublicKey()
                newKey.status = 1
                newKey.publicKeys = pubkey.pubkeys
                newKey.createTime = serverTime()
                newKey.updateTime = serverTime()
                dao.create(newKey)
                return params.toSuccessResponse()
            }
        }
        // Reached only when none of the three time windows produced a matching signature.
        lastVerifyResult = false
        verifyErrorCount++
        lwarn(TAG, "sync_pubkey-谷歌码校验失败")
        return params.toErrorResponse("2002")
    }

    /**
     * Sets status to 0 and updateTime to the current server time on every row whose status is 1,
     * with column names looked up by reflection from the entity properties.
     */
    private fun disablePreKeys(dao: Dao<LocalPublicKey, Int>) {
        val updateBuilder = dao.updateBuilder()
        val where = updateBuilder.where()
        where.eq(
            ReflectUtils.getColumnName(LocalPublicKey::class.java, LocalPublicKey::status),
            1
        )
        updateBuilder.setWhere(where)
        updateBuilder
            .updateColumnValue(
                ReflectUtils.getColumnName(LocalPublicKey::class.java, LocalPublicKey::status),
                0
            )
            .updateColumnValue(
                ReflectUtils.getColumnName(
                    LocalPublicKey::class.java,
                    LocalPublicKey::updateTime
                ), serverTime()
            )
        updateBuilder.update()
    }

    @Cmd(name = "sync_txstatus")
    fun updateTXStatus(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null) {
            log(TAG, "tx_accelerator-服务器参数不完整")
            return params.toErrorResponse("1003")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "tx_accelerator-服务器参数不完整")
            return params.toErrorResponse("1003")
        }
        // 同步交易状态
        return withdrawRecordService.updateRecordStatus(params)
    }

    @Cmd(name = "tx_accelerator")
    fun txAccelerate(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        // The data is parsed before the null check; Gson returns null for null input, which the
        // following condition then catches.
        val accelerate = gson.fromJson(params.data, AccelerateMessage::class.java)
        // A businessId and txFee are both required, and the request is rebuilt with the same req
        // and id but a typed message.
        if (params.data != null && accelerate != null && accelerate.businessId.isNotEmpty() && accelerate.txFee.isNotEmpty()) {
            val req = params.req
            val msgId = params.id
            val message = accelerate
            return withdrawRecordService.accelerateRecord(RequestObj(req, msgId, message))
        } else {
            log(TAG, "tx_accelerator-服务器参数不完整")
            return params.toErrorResponse("1003")
        }
    }

    @Cmd(name = "withdraw_records")
    fun withdraw(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj? {
        // 提现申请
        if (params.data == null) {
            log(TAG, "withdraw_records-服务器参数不完整")
            return params.toErrorResponse("1003")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "withdraw_records-服务器参数不完整")
            return params.toErrorResponse("1003")
        }
        // The cache decides the response, which may be null.
        return WithdrawRequestCache.newWithdrawRecord(params)
    }

    @Cmd(name = "resend")
    fun rebuildOrder(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null) {
            log(TAG, "resend-服务器参数不完整")
            return params.toErrorResponse("1003", "缺少必要参数")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "resend-服务器参数不完整")
            return params.toErrorResponse("1003", "缺少必要参数")
        }
        // No fields of the resend message are checked here before it is passed on.
        val accelerate = gson.fromJson(params.data, RebuildRecordMessage::class.java)
        return withdrawRecordService.rebuildRecord(RequestObj(params.req, params.id, accelerate))
    }

    @Cmd(name = "del_pubkey")
    fun delPubKey(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        try {
            // 删除公钥
            if (params.data == null) {
                log(TAG, "del_pubkey-服务器参数不完整")
                return params.toErrorResponse("1003")
            } else if ((params.data ?: "").isEmpty()) {
                log(TAG, "del_pubkey-服务器参数不完整")
                return params.toErrorResponse("1003")
            }
            val token = object : TypeToken<DelPubkeyMsg>() {}.type
            val msg: DelPubkeyMsg = Gson().fromJson(params.data, token)
            // Each listed pubkey is removed as a key from every map in the in-memory list, and the
            // whole remaining list is then written back as JSON.
            Constants.localReviewPubkeys.forEach { it ->
                msg.pubkeys.forEach { k ->
                    it?.remove(k)
                }
            }
            val pubkeyStr = gson.toJson(Constants.localReviewPubkeys)
            log(TAG, "sync_pubkey-公钥数据入库")
            val dao: Dao<LocalPublicKey, Int> = DaoManager.createDao(
                WalletApplication.INSTANCE.hotDataConnectionSource,
                LocalPublicKey::class.java
            )
            // The same disable-then-insert order as in sync_pubkey keeps a single active row.
            disablePreKeys(dao)
            val newKey = LocalPublicKey()
            newKey.status = 1
            newKey.publicKeys = pubkeyStr
            newKey.createTime = serverTime()
            newKey.updateTime = serverTime()
            dao.create(newKey)
        } catch (ex: Exception) {
            lerror("delPubKey", ex.stackTraceToString())
            return params.toErrorResponse("0001")
        }
        return params.toSuccessResponse()
    }

    @Cmd(name = "add_sender")
    fun addAddress(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        // 为代币添加手续费地址
        if (params.data == null) {
            log(TAG, "add_sender-服务器参数不完整")
            return params.toErrorResponse("1003")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "add_sender-服务器参数不完整")
            return params.toErrorResponse("1003")
        }
        val msg = Gson().fromJson(params.data, AddSendAddressMsg::class.java)
        // The message needs a non-empty currency and an address index of at least 1; a currency
        // for which GoCoinHelper finds no token coin is answered with 1100 instead.
        return if (msg.currency.isEmpty() || msg.addrIndex <= 0) {
            log(TAG, "add_sender-参数不完整")
            params.toErrorResponse("1003")
        } else if (GoCoinHelper.getTokenCoin(msg.currency).isNullOrEmpty()) {
            log(TAG, "add_sender-参数不完整")
            params.toErrorResponse("1100")
        } else {
            // The fee address is added and the handler answers success without checking a result.
            WalletApplication.INSTANCE.addressService.addFeeAddress(msg.currency, msg.addrIndex)
            params.toSuccessResponse()
        }
    }

    @Cmd(name = "withdraw_cancel")
    fun cancelOrder(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        // 取消订单
        if (params.data == null) {
            log(TAG, "add_sender-服务器参数不完整")
            return params.toErrorResponse("1003")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "add_sender-服务器参数不完整")
            return params.toErrorResponse("1003")
        }
        val message = Gson().fromJson(params.data, CancelOrderMessage::class.java)
        // An empty recordId is refused; otherwise the record service builds the response from a
        // typed request with the same req and id.
        return if (message.recordId.isEmpty()) {
            log(TAG, "add_sender-参数不完整")
            params.toErrorResponse("1003")
        } else {
            WalletApplication.INSTANCE.recordService.cancelOrder(
                RequestObj(
                    params.req,
                    params.id,
                    message
                )
            )
        }
    }

    @Cmd(name = "withdraw_records_override_limit")
    fun overrideLimit(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        if (params.data == null) {
            log(TAG, "withdraw_records_override_limit-服务器参数不完整")
            return params.toErrorResponse("1003")
        } else if ((params.data ?: "").isEmpty()) {
            log(TAG, "withdraw_records_override_limit-服务器参数不完整")
            return params.toErrorResponse("1003")
        }
        val accelerate = gson.fromJson(params.data, OverrideLimitMessage::class.java)
        accelerate.run {
            // runCatching traps any Throwable from overrideTxFeeLimit, whose id is passed as a
            // string, and any failure is answered with 3001.
            val r = runCatching {
                WalletApplication.INSTANCE.recordService.overrideTxFeeLimit(id.toString())
            }
            r.exceptionOrNull()?.also {
                lwarn(TAG, it.stackTraceToString())
                return params.toErrorResponse("3001")
            }
            return params.toSuccessResponse()
        }
    }

    @Cmd(name = "sol_create_nonce_account")
    fun createNonceAccount(webSocketClient: WalletWebsocket, params: RequestObj<String>): ResponseObj {
        // 创建 SOL nonce 账户
        linfo(TAG, "收到sol_create_nonce_account信息：${params.data}")
        if (params.data.isNullOrEmpty()) {
            log(TAG, "ping-服务器参数为空")
            return params.toErrorResponse("1003")
        }
        val m: SolCreateNonceAccountParams = gson.fromJson(params.data, SolCreateNonceAccountParams::class.java)
        // Unlike add_sender, an addressIndex of 0 is accepted here; only negative values are
        // refused.
        if (m.address.isEmpty() || m.addressIndex < 0) {
            log(TAG,"sol_create_nonce_account-参数不完整")
            return params.toErrorResponse("1003")
        }
        // When type is 0, a target nonce account must also be given.
        if (m.type == 0 && m.targetNonceAccount.isNullOrEmpty()) {
            log(TAG,"sol_create_nonce_account-参数不完整")
            return params.toErrorResponse("1003")
        }
        try {
            WalletApplication.INSTANCE.recordService.solCreateNonceAccount(m)
        } catch (ex: Exception) {
            lwarn(TAG, ex.stackTraceToString())
            // Known failures are mapped to their own codes: 2011 for a missing address and 2010
            // for insufficient balance. Anything else becomes 0001.
            return when (ex) {
                is AddressNotFoundException -> params.toErrorResponse("2011")
                is InsufficientBalanceException -> params.toErrorResponse("2010")
                else -> params.toErrorResponse("0001")
            }
        }
        return params.toSuccessResponse()
    }
}
