/*
 * Checks that a request built with Params is signed with the device key. A MockWebServer answers
 * one refusal, and the test then reads back the recorded request to check its path, its os header
 * and its body. The data string in the body must carry the device public key and verify under that
 * key with SHA256withRSA. A one-word change to the data must fail to verify.
 */
package com.dortara.common.net

import com.dortara.common.TestWalletApplication
import com.dortara.common.utils.cypto.RSASignature
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ParamsTest {

    @Test
    fun requestsAreSignedSoThatTheDevicePublicKeyVerifiesThem() {
        val app = TestWalletApplication()
        // The key is generated before getDevicePubKey is read, so the public key read here is the
        // one the signature is checked against below.
        app.localConfigService.generatePrivateKey()
        val devicePubKey = app.getDevicePubKey()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"success":false,"msg":"refused"}"""))
            // the program's client and API, with the base URL of the test's server
            val api = HttpRepository.service(Api::class.java, server.url("/").toString())
            val result = runBlocking {
                api.authorization(Params(ParamsAuth("code-1", devicePubKey, app.dataService.deviceId)))
            }
            // The refusal body is read into a result whose msg the test can check, so the call
            // returns instead of ending the test.
            assertEquals("refused", result.msg)

            val request = server.takeRequest()
            assertEquals("/v1/withdraw/authorization", request.path)
            assertEquals("test", request.getHeader("os"))
            val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
            // The signed body sends data as a JSON string next to sign and has no dataObj field.
            assertFalse(body.has("dataObj"))
            val data = body["data"].asString
            val sign = body["sign"].asString
            assertEquals(devicePubKey, JsonParser.parseString(data).asJsonObject["devicePubkey"].asString)
            assertTrue(RSASignature.verifyBySHA256WithRSA(data, sign, devicePubKey))
            // Changing code-1 to code-2 in the data text breaks verification, which shows the
            // signature covers that exact text.
            assertFalse(RSASignature.verifyBySHA256WithRSA(data.replace("code-1", "code-2"), sign, devicePubKey))
        }
    }
}
