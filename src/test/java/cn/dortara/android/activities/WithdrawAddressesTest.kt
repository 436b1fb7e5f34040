/*
 * Checks paging on the ETH withdraw address screen. The setup adds 24 senders in openHome's before
 * hook, waits for 25 addresses, and sets defaultAddrIndex 5. The first page holds twenty rows with
 * index 5 first. Scrolling to the end loads the other five and sets load-more to End, and every
 * balance reads "10". A row's refresh, copy and QR buttons are then checked against the first row.
 * The fixed w360dp-h640dp-xhdpi qualifier sets the density that Screens.dialogQr divides by.
 */
package cn.dortara.android.activities

import android.content.ClipboardManager
import android.view.View
import cn.dortara.android.AppHost
import cn.dortara.android.R
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.dortara.approval.core.WalletApplication
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
            // 24 senders plus one address already present gives 25. A page size of 100 lets a
            // single call count them all, within a 30 s limit.
            AppHost.until(30_000) { app.getAddressesByPage("ETH", 100, 0).size == 25 }
        }
        val screen = Screens.openAddresses(home, "ETH")
        val list = Screens.list(screen)
        val adapter = list.adapter as WithdrawAddressFragment.AddressAdapter
        fun addressRows() = Screens.rows(list).filter { it.findViewById<View>(R.id.withdrawAddressView) != null }
        fun column(id: Int) = addressRows().map { Screens.text(it, id) }
        AppHost.idle()
        // Taken right after opening, before any scroll, so it holds only the first page.
        val firstPage = adapter.data.map { "${it.addressIndex}" }
        // Expects index "5" first and a size of "20".
        assertEquals(listOf("5", "20"), listOf(firstPage[0], "${firstPage.size}"))
        AppHost.until(stepMs = 10) { column(R.id.amountView).all { a -> a == "10" } }

        // a scroll to the list's end loads the next page, and the balances of every row
        list.scrollToPosition(adapter.itemCount - 1)
        // 20 + 5 = 25 once the second page arrives.
        AppHost.until(stepMs = 10) { adapter.data.size == 25 }
        // a page shorter than twenty is the last: load-more stops
        AppHost.until(stepMs = 10) { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        AppHost.until(stepMs = 10) { column(R.id.amountView).all { a -> a == "10" } }
        // The first page keeps its order after the second page is appended.
        assertEquals(firstPage, column(R.id.sequenceNumberView).take(20))
        // Every index from 0 through 24 appears, each once.
        assertEquals((0..24).map { "$it" }.toSet(), column(R.id.sequenceNumberView).toSet())
        // Only the first row, the default address, shows the star; the other 24 hide it.
        assertEquals(listOf(View.VISIBLE) + List(24) { View.GONE }, addressRows().map { it.findViewById<View>(R.id.defaultAddressStarView)!!.visibility })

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
        // dialogQr decodes a screenshot of the dialog, so the QR must render readably, not just
        // exist.
        assertEquals(address, Screens.dialogQr())
        assertEquals(true, address in AppHost.texts())
    }
}
