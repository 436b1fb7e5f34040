/*
 * Drives this device's part in a shard wallet kept by a remote service. It gets a session token by
 * signing a server challenge with the device's RSA private key. Wallet requests then go through
 * validateTokenAndAction, which adds the device id, a fresh request id and the cached token, and
 * on an expired-token code refreshes and retries until MAX_RETRY_COUNT, then throws. The token and
 * invitation code are shared mutable state. Results such as wallet id, TEE key and shard go into
 * the in-memory local config, which saveConfig persists, and registering must come first because
 * later calls read what it stores.
 */
package com.dortara.common.services.shardwallet

import com.dortara.common.AbsWalletApplication
import com.dortara.common.linfo
import com.dortara.common.net.ApiService
import com.dortara.common.net.BaseResult
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsCreateWallet
import com.dortara.common.net.ParamsGetDataToSign
import com.dortara.common.net.ParamsGetShard
import com.dortara.common.net.ParamsGetWalletInfo
import com.dortara.common.net.ParamsJoinBackup
import com.dortara.common.net.ParamsJoinCustodian
import com.dortara.common.net.ParamsKickOutCustodian
import com.dortara.common.net.ParamsRegisterDevice
import com.dortara.common.net.ParamsRegisterWallet
import com.dortara.common.net.ResultCode
import com.dortara.common.net.ResultWalletInfo
import com.dortara.common.net.ShardApi
import com.dortara.common.services.BaseService
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.cypto.RSASignature
import com.google.common.hash.Hashing
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The application supplies the device id, key pair, local config and key-value storage. Most
 * requests below go through walletApplication.shardWalletService rather than this, so the token
 * they read is the one held by that instance.
 */
class ShardWalletService(walletApplication: AbsWalletApplication) : BaseService(walletApplication) {


    /**
     * Built once, on first access, by invoking a provider that is given the application and this
     * service.
     */
    val shardWalletAddressService: ShardWalletAddressService by lazy {
        ShardWalletAddressServiceProvider(walletApplication, this)()
    }

    /**
     * The getter reloads from storage whenever the field is null or empty. Setting it to null
     * therefore does not hide a stored code, and an empty stored value is read again on every
     * access.
     */
    var invitationCode: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                field = getInvitationCodeFromStorage()
            }
            return field
        }

    val TAG = javaClass.name

    /**
     * Attempt limit for validateTokenAndAction: with 3, calls made at retryCount 0, 1 and 2 reach
     * the server, and the call at 3 throws before sending.
     */
    val MAX_RETRY_COUNT = 3

    /**
     * Two-step handshake. It fetches dataToSign for this device, signs it with SHA256withRSA using
     * the local private key, and sends it back with the PEM public key. On success the token is
     * cached in the token field and returned. An exception in the first request yields null, but
     * one in the second request propagates to the caller.
     */
    private suspend fun refreshToken(): String? {
        val deviceUuid = walletApplication.deviceId!!
        val result = try {
            ApiService.shardWalletApi.authorization(
                Params(
                    ParamsGetDataToSign(deviceUuid)
                ), deviceUuid = deviceUuid
            )
        } catch (e: Exception) {
            // Callers treat null as a failed refresh, so network errors here never reach them as
            // exceptions.
            return null
        }

        return if (result.success) {
            val pubKey = walletApplication.localConfigService.pubKey
            // Throws if the local config or its private key is missing.
            val pri = walletApplication.localConfigService.localConfig!!.privateKey!!
            val sign = RSASignature.signBySHA256WithRSA(result.data.dataToSign, pri, "utf-8")

            val result2 = ApiService.shardWalletApi.refreshToken(
                Params(
                    ParamsRegisterDevice(
                        result.data.dataToSign,
                        result.data.deviceUuid,
                        formatPublicKey(pubKey),
                        sign
                    )
                ), deviceUuid = deviceUuid
            )

            if (result2.success) {
                // Caching here is what lets getOrRefreshToken and validateTokenAndAction reuse the
                // token without another handshake.
                token = result2.data.token
                result2.data.token
            } else {
                null
            }

        } else {
            null
        }

    }

    /**
     * Null or empty means no usable token. refreshToken sets it, and validateTokenAndAction clears
     * it when a refresh after expiry fails.
     */
    var token: String? = null

    /**
     * Locks on the application object so that concurrent callers refresh one at a time, and a
     * caller that waited sees the token the first one stored. runBlocking holds the calling
     * thread, even inside a coroutine, for both handshake requests. Returns null if the refresh
     * failed.
     */
    private fun getOrRefreshToken(): String? {
        synchronized(walletApplication) {
            if (token.isNullOrEmpty()) {
                runBlocking {
                    refreshToken()
                }
            }
        }
        return token
    }

    /**
     * Runs the full setup on the UI dispatcher and returns at once: fresh token, device id,
     * register, join as custodian, create wallet, save config, then onSuccess. Each stage passes
     * false forward after a failure, so later stages skip their work. A catch that emits nothing
     * ends the flow, so after an exception no later stage runs.
     */
    fun registerAndCreateWallet(
        threshold: Int = 2,
        shardSize: Int = 3,
        onSuccess: () -> Unit,
        onFailed: (code: Int) -> Unit
    ) {
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            flow {
                // Always performs a new handshake, ignoring any cached token. refreshToken also
                // updates the token field.
                val token = refreshToken()
                if (!token.isNullOrEmpty()) {
                    // When no token is obtained nothing is emitted, so no later stage runs.
                    emit(token)
                } else {
                    onFailed.invoke(-1)
                }
            }.catch {
                onFailed.invoke(-1)
            }.map {
                val deviceUuid = walletApplication.localConfigService.localConfig?.deviceUuid
                if (deviceUuid.isNullOrEmpty()) {
                    onFailed.invoke(-1)
                }
                deviceUuid
            }.map { deviceUuid ->
                if (deviceUuid.isNullOrEmpty()) {
                    false
                } else {
                    // Threshold and shard size are sent as text. The defaults give "2" and "3",
                    // asking for a wallet split into 3 shards.
                    val registerWalletBaseResult = validateTokenAndAction(
                        Params(ParamsRegisterWallet(deviceUuid, formatPublicKey(walletApplication.localConfigService.pubKey), threshold.toString(), shardSize.toString())),
                        ShardApi::registerWallet
                    )
                    if (!registerWalletBaseResult.success) {
                        onFailed.invoke(registerWalletBaseResult.code)
                    } else {
                        // As RegisterWalletCollector: keep the invitation code, wallet id and TEE key.
                        saveInvitationCode(registerWalletBaseResult.data.invitationCode)
                        invitationCode = registerWalletBaseResult.data.invitationCode
                        // These values change only the in-memory config. They are persisted by
                        // saveConfig at the end of the chain.
                        walletApplication.localConfigService.localConfig!!.walletId = registerWalletBaseResult.data.walletId
                        walletApplication.localConfigService.localConfig!!.teePublicKey = registerWalletBaseResult.data.teePublicKey
                    }
                    registerWalletBaseResult.success
                }
            }.catch {
                onFailed.invoke(-1)
            }.map { registered ->
                if (registered) {
                    // joinCustodian reads the invitation code stored just above.
                    val joined = joinCustodian()
                    if (!joined) {
                        onFailed.invoke(-1)
                    }
                    joined
                } else {
                    false
                }
            }.catch {
                onFailed.invoke(-1)
            }.map { joined ->
                if (joined) {
                    // createWallet returns null on failure, so the comparison turns that into
                    // false.
                    val created = createWallet() == true
                    if (!created) {
                        onFailed.invoke(-1)
                    }
                    created
                } else {
                    false
                }
            }.catch {
                onFailed.invoke(-1)
            }.map { created ->
                if (created) {
                    // Persists walletId, teePublicKey, deviceSource and teeShard, which the
                    // earlier stages set only in memory.
                    walletApplication.localConfigService.saveConfig()
                }
                created
            }.catch {
                onFailed.invoke(-1)
            }.map { created ->
                if (created) {
                    onSuccess.invoke()
                }
            }.collect { }
        }
    }

    /**
     * Same token, device-id and register stages as registerAndCreateWallet, but it stops after
     * registration. The wallet id and TEE key are set in memory and not saved here.
     */
    fun registerWallet(
        threshold: Int = 2,
        shardSize: Int = 3,
        onSuccess: () -> Unit,
        onFailed: (code: Int) -> Unit
    ) {
        CoroutineScope(CoroutineUtils.DISPATCHER_UI_COMPONENT).launch {
            flow {
                val token = refreshToken()
                if (!token.isNullOrEmpty()) {
                    emit(token)
                } else {
                    onFailed.invoke(-1)
                }
            }.catch {
                onFailed.invoke(-1)
            }.map {
                val deviceUuid = walletApplication.localConfigService.localConfig?.deviceUuid
                if (deviceUuid.isNullOrEmpty()) {
                    onFailed.invoke(-1)
                }
                deviceUuid
            }.map { deviceUuid ->
                if (deviceUuid.isNullOrEmpty()) {
                    false
                } else {
                    val registerWalletBaseResult = validateTokenAndAction(
                        Params(ParamsRegisterWallet(deviceUuid, formatPublicKey(walletApplication.localConfigService.pubKey), threshold.toString(), shardSize.toString())),
                        ShardApi::registerWallet
                    )
                    if (!registerWalletBaseResult.success) {
                        onFailed.invoke(registerWalletBaseResult.code)
                    } else {
                        // As RegisterWalletCollector: keep the invitation code, wallet id and TEE key.
                        saveInvitationCode(registerWalletBaseResult.data.invitationCode)
                        invitationCode = registerWalletBaseResult.data.invitationCode
                        walletApplication.localConfigService.localConfig!!.walletId = registerWalletBaseResult.data.walletId
                        walletApplication.localConfigService.localConfig!!.teePublicKey = registerWalletBaseResult.data.teePublicKey
                    }
                    registerWalletBaseResult.success
                }
            }.catch {
                onFailed.invoke(-1)
            }.collect { registered ->
                if (registered) {
                    onSuccess.invoke()
                }
            }
        }
    }

    /**
     * Needs a device id and an invitation code, and throws if either is missing. It also throws
     * once validateTokenAndAction runs out of retries. Returns the server's success flag.
     */
    suspend fun joinBackup(): Boolean {
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid
        val result = walletApplication.shardWalletService.validateTokenAndAction(
            Params(
                ParamsJoinBackup(deviceUuid!!, invitationCode!!)
            ),
            ShardApi::joinBackup
        )
        return if (result.code == ResultCode.CODE_TEE_TOKEN_EXPIRED) {
            val localToken = refreshToken()
            if (localToken.isNullOrEmpty()) {
                false
            } else {
                joinBackup()
            }
        } else {
            result.success
        }
    }

    /**
     * Joins the wallet named by the invitation code as a custodian, with the same preconditions
     * and exceptions as joinBackup.
     */
    suspend fun joinCustodian(): Boolean {
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid
        val result = walletApplication.shardWalletService.validateTokenAndAction(
            Params(
                ParamsJoinCustodian(deviceUuid!!, invitationCode!!)
            ),
            ShardApi::joinCustodian
        )
        return if (result.code == ResultCode.CODE_TEE_TOKEN_EXPIRED) {
            val localToken = refreshToken()
            if (localToken.isNullOrEmpty()) {
                false
            } else {
                joinCustodian()
            }
        } else {
            result.success
        }
    }


    /**
     * Sends this device's id and invitation code together with the device to remove. The retry
     * branch passes the same member id again.
     */
    suspend fun kickOutMember(memberDeviceId:String): Boolean {
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid
        val result = walletApplication.shardWalletService.validateTokenAndAction(
            Params(
                ParamsKickOutCustodian(deviceUuid!!, invitationCode!! , kickOutDeviceUuid = memberDeviceId)
            ),
            ShardApi::kickOutCustodian,
        )
        return if (result.code == ResultCode.CODE_TEE_TOKEN_EXPIRED) {
            val localToken = refreshToken()
            if (localToken.isNullOrEmpty()) {
                false
            } else {
                kickOutMember(memberDeviceId)
            }
        } else {
            result.success
        }
    }


    /**
     * Refreshes only when token is null, not when it is empty. A failed refresh is ignored here
     * because validateTokenAndAction tries again. Needs a wallet id, which registration stores.
     */
    suspend fun getWalletInfo(): ResultWalletInfo? {
        if (token == null) {
            refreshToken()
        }

        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid
        val walletId = walletApplication.localConfigService.localConfig!!.walletId
        val result = walletApplication.shardWalletService.validateTokenAndAction(
            Params(
                ParamsGetWalletInfo(deviceUuid!!, walletId!!)
            ),
            ShardApi::getWalletInfo,
        )

        return if (result.success) {
            result.data
        } else {
            null
        }
    }

    /**
     * Reuses the join-custodian parameter shape of device id plus invitation code.
     */
    suspend fun unregisterWallet(): Boolean {
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid
        val result = walletApplication.shardWalletService.validateTokenAndAction(
            Params(
                ParamsJoinCustodian(deviceUuid!!, invitationCode!!)
            ),
            ShardApi::unregisterWallet
        )
        return result.success
    }

    /**
     * Asks for wallet info again and again, with no pause, until the count of joined custodians
     * equals custodianSize. It then creates the wallet and saves the config only when creation
     * returned true. Exceptions from getWalletInfo propagate.
     */
    suspend fun createShardWallet() {
        flow {
            var walletInfo = getWalletInfo()
            // poll until every custodian has joined the wallet
            while (walletInfo == null || walletInfo.walletDTO.custodianDTOList.size != walletInfo.walletDTO.custodianSize) {
                walletInfo = getWalletInfo()
            }
            emit(Any())
        }.map {
            if (createWallet() == true) {
                walletApplication.localConfigService.saveConfig()
            }
        }.collect { }
    }

    /**
     * Reads the same group and key that saveInvitationCode writes.
     */
    private fun getInvitationCodeFromStorage(): String? {
        return walletApplication.keyValueDataService.getValueByGroupKey("tee", "teeInvitationCode")
    }

    internal fun saveInvitationCode(code:String) {
        walletApplication.keyValueDataService.save("tee", "teeInvitationCode", code)
    }

    /**
     * On success it records the device source and the shard in memory, then acknowledges the
     * shard. It returns true whatever the acknowledgement result is. Server failure and any
     * exception, including exhausted retries, both give null. A missing device id throws before
     * the try.
     */
    suspend fun createWallet(): Boolean? {
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid!!
        return try {
            val result = walletApplication.shardWalletService.validateTokenAndAction(
                Params(
                    ParamsCreateWallet(
                        deviceUuid,
                        invitationCode = invitationCode!!,
                    )
                ),
                ShardApi::createWallet
            )

            if (result.success) {
                walletApplication.localConfigService.localConfig!!.deviceSource = 2
                walletApplication.localConfigService.localConfig!!.teeShard = result.data.shard

                acknowledgeShard()
                true

            } else {
                null
            }

        } catch (e: Exception) {
            null
        }
    }


    /**
     * Fetches the shard for the given device id rather than the local one. Unlike createWallet it
     * saves the config before acknowledging, and it returns the acknowledgement result.
     */
    private suspend fun getShard(deviceId: String): Boolean? {
        val walletId = walletApplication.localConfigService.localConfig!!.walletId!!
        return try {
            val result = walletApplication.shardWalletService.validateTokenAndAction(
                Params(ParamsGetShard(deviceId, walletId = walletId)),
                ShardApi::getShard
            )

            if (result.success) {

                walletApplication.localConfigService.localConfig!!.deviceSource = 2
                walletApplication.localConfigService.localConfig!!.teeShard = result.data.shard
                walletApplication.localConfigService.saveConfig()

                acknowledgeShard()
            } else {
                null
            }
        } catch (e: Exception) {
            TODO("Not yet implemented")
        }
    }

    /**
     * Returns the retrieval shard without storing it. Server failure and exceptions both give
     * null.
     */
    suspend fun getBackupShard(): String? {
        val walletId = walletApplication.localConfigService.localConfig!!.walletId!!
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid!!
        return try {
            val result = walletApplication.shardWalletService.validateTokenAndAction(
                Params(ParamsGetShard(deviceUuid, walletId = walletId)),
                ShardApi::getRetrievalShard
            )

            if (result.success) {
                result.data.shard
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reports to the server that this device holds its shard. Exceptions are logged and turned
     * into null.
     */
    private suspend fun acknowledgeShard(): Boolean? {
        val walletId = walletApplication.localConfigService.localConfig!!.walletId!!
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid!!
        return try {
            val result = walletApplication.shardWalletService.validateTokenAndAction(
                Params(ParamsGetShard(deviceUuid, walletId = walletId)),
                ShardApi::acknowledgeShard
            )

            result.success
        } catch (e: Exception) {
            linfo(javaClass.name, e.stackTraceToString())
            null
        }

    }

    /**
     * Same as acknowledgeShard but for the retrieval shard. It is public so callers can confirm
     * after getBackupShard.
     */
    suspend fun acknowledgeRetrievalShard(): Boolean? {
        val walletId = walletApplication.localConfigService.localConfig!!.walletId!!
        val deviceUuid = walletApplication.localConfigService.localConfig!!.deviceUuid!!
        return try {
            val result = walletApplication.shardWalletService.validateTokenAndAction(
                Params(ParamsGetShard(deviceUuid, walletId = walletId)),
                ShardApi::acknowledgeRetrievalShard
            )

            result.success
        } catch (e: Exception) {
            linfo(javaClass.name, e.stackTraceToString())
            null
        }

    }


    /**
     * Decodes Base64 X.509 bytes and parses them as an RSA key, which throws on null or malformed
     * input. It then re-encodes the key and wraps it as PEM.
     */
    fun formatPublicKey(base64PublicKey: String?): String {
        val publicKey = Base64.getDecoder().decode(base64PublicKey)
        val x509EncodedKeySpec = X509EncodedKeySpec(publicKey)
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKeyObj = keyFactory.generatePublic(x509EncodedKeySpec)
        val encoded = publicKeyObj.encoded
        return formatPEM(encoded)
    }

    private fun formatPEM(keyBytes: ByteArray): String {
        val base64Key = Base64.getEncoder().encodeToString(keyBytes)
        // The key stays on one line with no 64-character wrapping. trimIndent removes the shared
        // indentation so the header starts at column 0.
        return """
            -----BEGIN PUBLIC KEY-----
            $base64Key
            -----END PUBLIC KEY-----
            """.trimIndent()
    }


    /**
     * Binds the generic overload to ApiService.shardWalletApi.
     */
    suspend fun <T,R> validateTokenAndAction(
        params: Params<T>,
        call: suspend ShardApi.(Params<T>, requestId: String, deviceId: String, token: String) -> BaseResult<R>
    ): BaseResult<R> {
        return validateTokenAndAction(ApiService.shardWalletApi, params, call)
    }

    /**
     * Example: at retryCount 0 with no token it waits one second and retries at 1. If the server
     * then returns the expired code, it refreshes and retries at 2, then 3, which throws a plain
     * Exception before sending. Any other code, error codes included, is returned unchanged. The
     * device id is read first, so a missing id throws even before the limit check.
     */
    suspend fun <A, T,R> validateTokenAndAction(
        apiClass: A,
        params: Params<T>,
        call: suspend A.(Params<T>, requestId: String, deviceId: String, token: String) -> BaseResult<R>,
        retryCount: Int = 0
    ): BaseResult<R> {
        val deviceId = walletApplication.localConfigService.localConfig!!.deviceUuid!!
        if (retryCount >= MAX_RETRY_COUNT) {
            throw Exception()
        }
        val token = getOrRefreshToken()
        return if (token.isNullOrEmpty()) {
            delay(1000)
            validateTokenAndAction(apiClass, params, call, retryCount + 1)
        } else {
            // A new uppercase UUID is made for each attempt, so retries never reuse a request id.
            val requestId = UUID.randomUUID().toString().uppercase()
            val result = apiClass.call(params, requestId, deviceId, token)
            when (result.code) {
                // 3103: the token has expired
                ResultCode.CODE_TEE_TOKEN_EXPIRED -> {
                    val localToken = refreshToken()
                    if (localToken.isNullOrEmpty()) {
                        // Clearing the token makes getOrRefreshToken try a handshake again on the
                        // next attempt.
                        this@ShardWalletService.token = null
                        delay(1000)
                    }
                    validateTokenAndAction(apiClass, params, call, retryCount + 1)
                }

                else -> {
                    result
                }
            }

        }

    }


    /**
     * Decrypts keyShard with the device private key using OAEP. It then builds the 32-byte SHA-256
     * of the salt followed by the Base64 text bytes of the plain shard, encrypts that with the
     * given public key, and returns it as Base64. Example: a 16-byte shard gives 24 Base64 bytes,
     * so the payload is 56 bytes.
     */
    fun encryptOAEPHashShard(salt: String, keyShard: String, publicKey: String): String {
        val decryptOAEP =
            RSASignature.decryptOAEP(keyShard, walletApplication.localConfigService.localConfig!!.privateKey!!)

        val sha256 = Hashing.sha256().hashString(salt, StandardCharsets.UTF_8).asBytes()

        val shareKeyWithSalt = sha256 + Base64.getEncoder().encode(decryptOAEP)

        val oaepEncrypt = RSASignature.encryptOAEP(shareKeyWithSalt, publicKey)

        return Base64.getEncoder().encodeToString(oaepEncrypt)
    }


}
