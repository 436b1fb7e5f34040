package cn.dortara.android.activities

import android.content.ClipboardManager
import android.view.View
import cn.dortara.android.AppHost
import cn.dortara.android.R
import com.dortara.approval.core.WalletApplication
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WithdrawAddressesTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun pagesOfTwentyPutTheDefaultAddressFirstAndLoadBalancesOnLoadMore() {
        val app = WalletApplication.INSTANCE
        val server = AppHost.server
        Screens.config("ETH").addProperty("defaultAddrIndex", 5)
        val home = Screens.openHome {
            for (i in 1L..24L) server.operator.addSender("ETH", i)
            AppHost.until(30_000) { app.getAddressesByPage("ETH", 100, 0).size == 25 }
        }
        val screen = Screens.openAddresses(home, "ETH")
        val list = Screens.list(screen)
        fun addressRows() = Screens.rows(list).filter { it.findViewById<View>(R.id.withdrawAddressView) != null }
        fun column(id: Int) = addressRows().map { Screens.text(it, id) }
        val firstPage = column(R.id.sequenceNumberView)
        assertEquals(listOf("5", "20"), listOf(firstPage[0], "${firstPage.size}"))
        assertEquals(listOf(View.VISIBLE) + List(19) { View.GONE }, addressRows().map { it.findViewById<View>(R.id.defaultAddressStarView)!!.visibility })
        assertEquals(List(20) { "0" }, column(R.id.amountView))

        // load more: the next page, and the balances of every row
        Screens.rows(list).last().performClick()
        AppHost.until(stepMs = 10) { column(R.id.amountView).let { it.size == 25 && it.all { a -> a == "10" } } }
        assertEquals(firstPage, column(R.id.sequenceNumberView).take(20))
        assertEquals((0..24).map { "$it" }.toSet(), column(R.id.sequenceNumberView).toSet())

        // a row's refresh button fetches its balance again
        val first = addressRows()[0]
        val address = Screens.text(first, R.id.withdrawAddressView)
        server.state.setBalance("ETH", address, "4")
        first.findViewById<View>(R.id.refreshBtn)!!.performClick()
        AppHost.until(stepMs = 10) { Screens.text(addressRows()[0], R.id.amountView) == "4" }

        // copy and QR
        addressRows()[0].findViewById<View>(R.id.withdrawAddressCopyView)!!.performClick()
        assertEquals(address, screen.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        addressRows()[0].findViewById<View>(R.id.withdrawAddressQrCodeView)!!.performClick()
        AppHost.idle()
        assertEquals(address, Screens.dialogQr())
        assertEquals(true, address in AppHost.texts())
    }
}
