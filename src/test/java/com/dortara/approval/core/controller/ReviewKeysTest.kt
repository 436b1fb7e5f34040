package com.dortara.approval.core.controller

import com.dortara.approval.core.StandInApp
import com.dortara.approval.core.db.LocalPublicKey
import com.dortara.approval.core.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.DaoManager
import dispatchserver.DeviceReply
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test

/**
 * The review keys: the dispatch server stand-in hands them over with sync_pubkey (HMAC over the
 * keys with the device's Google code and password) and drops them with del_pubkey; the approval
 * app keeps them in t_public_key.
 */
class ReviewKeysTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            StandInApp.start()
        }
    }

    private val app = StandInApp.app
    private val server = StandInApp.server
    private val operator = server.operator
    private val ids = operator.reviewKeys.map { it.id }

    private fun reply(id: String): DeviceReply = server.awaitReply(id) ?: throw AssertionError("no answer to $id")

    private fun rows() = DaoManager.createDao(app.hotDataConnectionSource, LocalPublicKey::class.java).queryForAll()

    /** The key ids of the active records, per review step. */
    private fun activeKeyIds(): List<Set<String>> = app.getLocalPublicKeys().flatMap {
        Gson().fromJson<List<Map<String, String>>>(it.publicKeys, object : TypeToken<List<Map<String, String>>>() {}.type)
    }.map { it.keys }

    /** The socket controller that handles the commands (the app's listener holds one). */
    private val controller: SocketMessageController
        get() = app.listener.javaClass.superclass.getDeclaredField("messageController")
            .apply { isAccessible = true }.get(app.listener) as SocketMessageController

    /** Moves the controller's last sync_pubkey check [ms] into the past, as if that time had gone by. */
    private fun age(ms: Long) = SocketMessageController::class.java.getDeclaredField("lastVerifyTime").apply {
        isAccessible = true
        setLong(controller, getLong(controller) - ms)
    }

    /** Each test starts outside the throttle windows (1 min after a good sync, 2 min after 5 bad ones). */
    @Before
    fun outsideTheThrottle() {
        age(3 * 60_000L)
    }

    private fun wrongPassword(block: () -> Unit) {
        operator.setDeviceSecrets(StandInApp.googleKey, "not-the-password")
        try {
            block()
        } finally {
            operator.setDeviceSecrets(StandInApp.googleKey, StandInApp.PASSWORD)
        }
    }

    @Test
    fun syncPubkeyStoresTheReviewKeys() {
        assertEquals("0000", reply(operator.syncPubkey()).code)
        val stored = rows()
        // the new record is the only active one; earlier ones are set to 0
        assertEquals(listOf(stored.maxOf { it.id }), stored.filter { it.status == 1 }.map { it.id })
        assertEquals(ids.map { setOf(it) }, activeKeyIds())
        assertEquals(ids, Constants.localReviewPubkeys.flatMap { it.keys })
    }

    @Test
    fun syncPubkeyWithAWrongHmacOrTooSoonIsRefused() {
        assertEquals("0000", reply(operator.syncPubkey()).code)
        val stored = rows().size
        // within a minute of a good sync every sync_pubkey is refused
        assertEquals("2005", reply(operator.syncPubkey()).code)
        age(61_000)
        // an HMAC made with another password: refused, nothing stored; five times in a row ...
        wrongPassword { repeat(5) { assertEquals("2002", reply(operator.syncPubkey()).code) } }
        assertEquals(stored, rows().size)
        // ... then even the right HMAC waits two minutes
        assertEquals("2005", reply(operator.syncPubkey()).code)
        age(2 * 60_000L + 1_000)
        assertEquals("0000", reply(operator.syncPubkey()).code)
        assertEquals(ids.map { setOf(it) }, activeKeyIds())
    }

    @Test
    fun delPubkeyRemovesKeys() {
        assertEquals("0000", reply(operator.syncPubkey()).code)
        assertEquals("0000", reply(operator.delPubkey(listOf(ids[0]))).code)
        assertEquals(listOf(emptySet(), setOf(ids[1])), activeKeyIds())
        assertEquals(1, rows().count { it.status == 1 })
        assertEquals("1003", reply(server.send("del_pubkey", null, StandInApp.deviceUuid)).code)
    }
}
