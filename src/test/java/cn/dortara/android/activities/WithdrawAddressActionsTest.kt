package cn.dortara.android.activities

import cn.dortara.android.AppHost
import cn.dortara.android.R
import com.dortara.approval.core.WalletApplication
import com.dortara.common.db.Unspend
import com.dortara.common.services.NonceFixTaskService
import com.google.gson.JsonParser
import com.j256.ormlite.dao.DaoManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The long-press repairs of a withdraw address, one per chain family. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WithdrawAddressActionsTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun longPressClearsUnspentsFixesTheNonceOrSetsTheSequence() {
        val app = WalletApplication.INSTANCE
        // Seeded before openHome, so the XRP dialog can show 42 later.
        AppHost.server.state.section("nonces")!!.add("XRP", JsonParser.parseString("""{"*": 42}"""))
        val home = Screens.openHome()
        val ok = home.getString(R.string.confirmed)
        // Returns the pressed row's address so the nonce store and the unspent table can be
        // queried by it.
        fun longPressFirst(currency: String): String {
            val row = Screens.rows(Screens.list(Screens.openAddresses(home, currency)))[0]
            row.performLongClick()
            AppHost.idle()
            return Screens.text(row, R.id.withdrawAddressView)
        }
        val nonces = NonceFixTaskService(app)

        // EVM: confirm, then the nonce to use next
        val eth = longPressFirst("ETH")
        // The first press confirms the repair; the second confirms the nonce typed into the input
        // dialog that follows.
        AppHost.pressDialogButton(ok)
        Screens.dialogInput().setText("7")
        AppHost.pressDialogButton(ok)
        assertEquals(7L, nonces.getFixedNonce(eth, "ETH")?.nonce)

        // XRP: the sequence box is filled from the server's ledger
        val xrp = longPressFirst("XRP")
        // The sequence arrives from the server asynchronously, so the test waits for the box to
        // read "42" before confirming.
        AppHost.until(stepMs = 10) { Screens.dialogInput().text.toString() == "42" }
        AppHost.pressDialogButton(ok)
        assertEquals(42L, nonces.getFixedNonce(xrp, "XRP")?.nonce)

        // BTC family: the saved unspent outputs of the address are dropped
        val unspents = DaoManager.createDao(app.hotDataConnectionSource, Unspend::class.java)
        val btc = Screens.rows(Screens.list(Screens.openAddresses(home, "BTC")))[0].let { Screens.text(it, R.id.withdrawAddressView) }
        // getAllUnspent is a suspend call; it stores the address's outputs so there is something
        // to clear.
        runBlocking { app.unspentService.getAllUnspent(btc, "BTC") }
        // Precondition of exactly one saved row, so the later count of 0 can only come from the
        // long-press.
        assertEquals(1, unspents.queryForEq("address", btc).size)
        // Also proves that longPressFirst pressed the same first BTC row as the one just read.
        assertEquals(btc, longPressFirst("BTC"))
        AppHost.pressDialogButton(ok)
        assertEquals(0, unspents.queryForEq("address", btc).size)
    }
}
