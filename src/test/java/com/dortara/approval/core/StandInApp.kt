package com.dortara.approval.core

import com.dortara.approval.core.common.utils.GoogleAuthenticator
import com.dortara.common.net.websocket.OkhttpWebSocketClient
import com.dortara.common.serverTime
import com.dortara.common.services.UserConfigService
import dispatchserver.DispatchServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.apache.commons.codec.binary.Base32

/**
 * Test fixture: the dispatch server stand-in on 127.0.0.1 and the approval app
 * (WalletApplication.INSTANCE, one per JVM) set up against it as the setup wizard and the
 * background service do: password, Google code, wallet, registration code, then unlock,
 * checkAndStartBuild and the websocket session up to auth_result. Call [start] from @BeforeClass;
 * later calls in the same JVM return the same running device.
 */
object StandInApp {
    const val PASSWORD = "Standin-Pass1"
    val app get() = WalletApplication.INSTANCE
    lateinit var server: DispatchServer
        private set
    lateinit var dir: File
        private set

    /** The Google secret shown at registration (the operator's TOTP key). */
    lateinit var googleKey: String
        private set
    /** The registration code typed in, formatted as FragmentRegister sends it. */
    lateinit var registrationCode: String
        private set
    val deviceUuid: String get() = app.localConfigService.localConfig!!.deviceUuid!!

    private var attempted = false

    /** The current Google code of the device's secret. */
    fun googleCode(): String = GoogleAuthenticator.verifyCode(Base32().decode(googleKey), serverTime() / 1000 / 30)

    @Synchronized
    fun start(): StandInApp {
        if (::server.isInitialized) return this
        check(!attempted) { "StandInApp failed to start earlier in this JVM" }
        attempted = true
        dir = Files.createTempDirectory("standin-app").toFile()
        val srv = DispatchServer(stateFile(), File(dir, "dispatch")).start(port = 0)
        val data = JdbcDataService(dir, srv.httpBaseUrl)
        app.init(data, data.logService)
        check(app.dataService === data) { "WalletApplication.INSTANCE was started before StandInApp" }
        register(srv)
        unlock(srv)
        server = srv
        Runtime.getRuntime().addShutdownHook(Thread {
            OkhttpWebSocketClient.get().onlyDisconnect()
            srv.stop()
        })
        return this
    }

    /**
     * The setup wizard's core calls on an app already init'ed against [srv]: password, Google code
     * (device key), mnemonic backup, registration code; then the operator gets the device secrets.
     */
    fun register(srv: DispatchServer) {
        // the wizard: password, Google code (device key), mnemonic backup, registration code
        app.userConfigService = object : UserConfigService {
            override val userPassword get() = PASSWORD
            override fun showGoogleAuthenticatorArCode(codeStr: String, generateSecretKey: String) {
                googleKey = generateSecretKey
            }
            override val mnemonicCode = ""
            override fun userPwdError() {}
        }
        app.startRegister()
        check(app.checkGoogleCode(googleCode(), "")) { "Google code refused" }
        app.setSalt("")
        check(app.checkMnemonicCodeSync(app.getMnemonicCode())) { "mnemonic refused" }
        registrationCode = srv.state.config.getAsJsonArray("authorizationCodes")[0].asString
        val registered = CountDownLatch(1)
        var error: String? = "no answer"
        app.authenticateDevice(registrationCode, { error = null; registered.countDown() }, { error = it; registered.countDown() })
        registered.await(30, TimeUnit.SECONDS)
        check(error == null) { "authorization failed: $error" }
        srv.operator.setDeviceSecrets(googleKey, PASSWORD)
    }

    /** Unlocks a registered app and starts its work, waiting for the websocket's auth_result. */
    fun unlock(srv: DispatchServer) {
        // unlocked with the password, the background service starts the work and the socket
        check(app.checkPassword(PASSWORD))
        runBlocking { app.checkAndStartBuild(app.isDebug) }
        checkNotNull(srv.awaitAuthenticated(deviceUuid, 30_000)) { "no websocket authentication" }
        val end = System.currentTimeMillis() + 15_000
        while (app.authResult == null && System.currentTimeMillis() < end) Thread.sleep(20)
        checkNotNull(app.authResult) { "no auth_result" }
    }

    /** The stand-in's data file, from the project folder (surefire runs in <build.dir>/run). */
    fun stateFile(): File = listOfNotNull(System.getProperty("basedir"), ".")
        .map { File(it, "stubs/dispatch-server/state.json") }.firstOrNull { it.isFile }
        ?: error("stubs/dispatch-server/state.json not found")
}
