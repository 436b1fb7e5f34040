package com.dortara.approval.core

import com.dortara.common.net.ApiService
import com.dortara.common.net.Params
import com.dortara.common.net.ParamsGetSupportCurrency
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The app registers with the dispatch server stand-in and holds an authenticated websocket session. */
class DispatchSessionTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            StandInApp.start()
        }
    }

    private val app = StandInApp.app
    private val server = StandInApp.server

    @Test
    fun registrationAndSocketAuthenticationReachAuthResult() {
        // the config as unlocking read it back from the database
        val config = app.localConfigService.localConfig!!
        assertTrue(config.registered)
        assertEquals("M10001", config.merchantId)
        // the server holds the device key the app sent, under the uuid it gave back
        assertEquals(app.getDevicePubKey(), server.state.device(StandInApp.deviceUuid)!!.publicKey)
        assertTrue(server.session(StandInApp.deviceUuid)!!.authenticated)
        val deviceConfig = app.authResult!!.deviceConfig!!
        assertEquals(StandInApp.deviceUuid, deviceConfig.uuid)
        assertEquals("1", deviceConfig.useStatus)
    }

    @Test
    fun aRequestWithAWrongSignatureIsRefused() {
        val signed = Params(ParamsGetSupportCurrency(StandInApp.deviceUuid))
        assertTrue(runBlocking { ApiService.rpc.getServerWalletAddresses(signed) }.success)
        val forged = Params(ParamsGetSupportCurrency(StandInApp.deviceUuid)).apply {
            sign = Params(ParamsGetSupportCurrency("other-uuid")).sign
        }
        val result = runBlocking { ApiService.rpc.getServerWalletAddresses(forged) }
        assertFalse(result.success)
        assertEquals(401, result.code)
    }
}
