/*
 * Tests the local config store of the test application. Registration saves the keys under the
 * password, and a restart over the same directory reads them back only after checkPassword
 * succeeds. A config written under the older MD5-derived key must still open. The tests also check
 * Google authenticator codes against fixed vectors and against the current time step, and that a
 * correct code is what creates the device private key. codeAt and registered give every test the
 * same registration steps.
 */
package com.dortara.common.services

import com.dortara.approval.core.common.utils.GoogleAuthenticator
import com.dortara.common.TestWalletApplication
import com.dortara.common.md5
import com.dortara.common.serverTime
import com.dortara.common.utils.cypto.AES
import com.dortara.common.utils.cypto.OTP
import org.apache.commons.codec.binary.Base32
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wallet.proxy.WalletSdk

class LocalConfigServiceTest {

    /**
     * The time is cut to 30-second steps before the code is computed: 59,000 ms gives 59 / 30 =
     * step 1, and 3 × 30,000 ms earlier is three steps back.
     */
    private fun codeAt(secret: String, timeMillis: Long) =
        GoogleAuthenticator.verifyCode(Base32().decode(secret), timeMillis / 1000 / 30)

    /** Registration as the program runs it: password, Google code (which makes the device key), salt. */
    private fun registered(password: String, keyStore: String): TestWalletApplication {
        val app = TestWalletApplication()
        app.enteredPassword = password
        // startRegister comes first, then the keyStore is set and the Google code is checked, and
        // the salt is set only after the check passes. saveConfig then writes the state that these
        // steps built.
        app.startRegister()
        app.localConfigService.localConfig!!.keyStore = keyStore
        assertTrue(app.checkGoogleCode(codeAt(app.shownGoogleKey!!, serverTime()), "salt"))
        app.setSalt("salt")
        app.localConfigService.saveConfig()
        return app
    }

    @Test
    fun configIsSavedUnderThePasswordAndReadBackOnlyWithIt() {
        val wallet = WalletSdk.createWallet("pass-1")
        val app = registered("pass-1", wallet.keyStore)
        val saved = app.localConfigService.localConfig!!
        val stored = app.localConfigService.localConfigDao.queryForAll().single()
        // The stored row differs from the in-memory config, so the database does not hold these
        // fields as the plain values.
        assertNotEquals(saved.privateKey, stored.privateKey)
        assertNotEquals(saved.googleKey, stored.googleKey)

        // a restart: a new application over the same database files
        val restarted = TestWalletApplication(app.dir)
        // hasData is true before any password is given, because it only needs the saved row.
        assertTrue(restarted.hasData())
        assertFalse(restarted.checkPassword("pass-2"))
        // A wrong password counts one error and leaves the config unread.
        assertEquals(1, restarted.passwordErrors)
        assertTrue(restarted.checkPassword("pass-1"))
        val read = restarted.localConfigService.localConfig!!
        assertEquals(saved.privateKey, read.privateKey)
        assertEquals(saved.googleKey, read.googleKey)
        // The keyStore read back restores the same wallet as the one created under pass-1.
        assertEquals(wallet.mnemonicCode, WalletSdk.restoreWallet(read.keyStore!!, "pass-1").mnemonicCode)
        // The salt comes back as the MD5 of the string that was passed to setSalt.
        assertEquals("salt".md5(), read.salt)
        assertEquals(app.getDevicePubKey(), restarted.getDevicePubKey())

        // a correct password saves the config again, still readable with that password only
        val again = TestWalletApplication(app.dir)
        // A fresh instance made after the successful check and re-save still refuses the wrong
        // password and accepts the right one.
        assertFalse(again.checkPassword("pass-2"))
        assertTrue(again.checkPassword("pass-1"))
    }

    @Test
    fun aConfigStillUnderTheMd5KeyOpensWithItsPassword() {
        val app = registered("pass-1", WalletSdk.createWallet("pass-1").keyStore)
        val saved = app.localConfigService.localConfig!!
        val dao = app.localConfigService.localConfigDao
        val stored = dao.queryForAll().single()
        // an update time for which the SHA-256 key, tried first, happens to read the private key
        val time = generateSequence(0L) { it + 1 }.map { it.toString() }.first {
            runCatching { AES.ecbDecrypt(AES.ecbEncrypt(saved.privateKey!!, ("pass-1$it").md5()), OTP.getSHA256("pass-1$it")!!) }.isSuccess
        }
        // The old key is the MD5 of the password followed by updateTime, for example "pass-10" for
        // the time "0".
        val md5Key = ("pass-1$time").md5()
        stored.apply {
            updateTime = time
            privateKey = AES.ecbEncrypt(saved.privateKey!!, md5Key)
            googleKey = AES.ecbEncrypt(saved.googleKey!!, md5Key)
            keyStore = AES.ecbEncrypt(saved.keyStore!!, md5Key)
            salt = AES.ecbEncrypt(saved.salt!!, md5Key)
        }
        // The old row is deleted before the rewritten one is created, so the table again holds a
        // single config.
        dao.deleteBuilder().delete()
        dao.create(stored)

        val restarted = TestWalletApplication(app.dir)
        assertTrue(restarted.checkPassword("pass-1"))
        // Even though the SHA-256 key does not throw on this row, the restarted app must still
        // give back the original private key.
        assertEquals(saved.privateKey, restarted.localConfigService.localConfig!!.privateKey)
    }

    @Test
    fun googleCodeIsAcceptedForItsTimeStepOnly() {
        // RFC 6238 test secret "12345678901234567890": code 287082 at 59 s, 081804 at 1111111109 s
        val secret = Base32().encodeToString("12345678901234567890".toByteArray())
        assertTrue(GoogleAuthenticator.authcode("287082", secret, 59_000))
        assertTrue(GoogleAuthenticator.authcode("081804", secret, 1_111_111_109_000))
        // Adding 5 × 30,000 ms moves from step 1 to step 6, so the code for step 1 is refused
        // there.
        assertFalse(GoogleAuthenticator.authcode("287082", secret, 59_000 + 5 * 30_000))

        val app = TestWalletApplication()
        // googleKey exists before registration, and the otpauth URL shows it with the @ in the
        // label encoded as %40.
        val key = app.localConfigService.googleKey
        assertEquals("otpauth://totp/device-1%40test?secret=$key",
            app.localConfigService.getQRBarcodeURL("device-1@test"))
        assertFalse(app.checkGoogleCode(codeAt(key, serverTime() - 3 * 30_000), "salt"))
        // Because the stale code was refused, no private key has been made yet.
        assertTrue(app.localConfigService.localConfig!!.privateKey.isNullOrEmpty())
        // a correct code gives the device its key pair
        assertTrue(app.checkGoogleCode(codeAt(key, serverTime()), "salt"))
        assertFalse(app.localConfigService.localConfig!!.privateKey.isNullOrEmpty())
    }
}
