package cn.dortara.android.activities

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.dortara.android.AppHost
import cn.dortara.android.R
import cn.dortara.android.adapter.AddressProxy
import cn.dortara.android.adapter.GroupedAddressListAdapter
import com.dortara.approval.core.WalletApplication
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.common.Utils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    private val app get() = WalletApplication.INSTANCE
    /**
     * Looks only at the page fetched with arguments 100 and 0. first throws NoSuchElementException
     * when no address there has that index.
     */
    private fun address(currency: String, index: Long) = app.getAddressesByPage(currency, 100, 0).first { it.addressIndex == index }.address

    /**
     * Pulls the list to refresh: SwipeRefreshLayout calls its listener once its spinner animation has
     * been drawn to the end, which needs a window this host does not draw, so the listener is called
     * as the pull would call it.
     */
    private fun pullToRefresh(home: HomeActivity) {
        val layout = (home.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment).viewBinding.refreshlayout
        // mListener is a private field of SwipeRefreshLayout, read by reflection. This breaks if
        // the library renames it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        // Set first so that until can wait for the app's refresh handler to clear it.
        layout.isRefreshing = true
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHost.until(stepMs = 10) { !layout.isRefreshing }
    }

    @Test
    fun starredCurrenciesAreGroupedByChainWithTheirDefaultAddressAndSummedBalance() {
        val server = AppHost.server
        // Set before the home opens, so the ETH group should show the address with index 1, as
        // asserted below.
        Screens.config("ETH").addProperty("defaultAddrIndex", 1)
        // Adds a second ETH address through the operator and waits until the wallet lists both.
        // Then it sets balances of 7 and 5, so the chain row should read 12.
        val home = Screens.openHome {
            server.operator.addSender("ETH", 1)
            AppHost.until { app.getAddressesByPage("ETH", 100, 0).size == 2 }
            server.state.setBalance("ETH", address("ETH", 0), "7")
            server.state.setBalance("ETH", address("ETH", 1), "5")
        }
        val list = Screens.list(home)
        val adapter = list.adapter as GroupedAddressListAdapter
        val starred = server.state.config.getAsJsonArray("currencies").map { it.asJsonObject }.filter { it["isStar"].asInt == 1 }.map { it["currency"].asString }
        // Maps each starred main currency, sorted, to the starred non-main currencies that
        // mapMainCurrency puts under it. It is compared with the adapter's top-level groups and
        // their children.
        val expected = starred.filter { GoCoinHelper.isMainCurrency(it) }.sorted()
            .associateWith { main -> starred.filter { !GoCoinHelper.isMainCurrency(it) && GoCoinHelper.mapMainCurrency(it) == main } }
        val groups = adapter.data.filterIsInstance<AddressProxy>().filter { GoCoinHelper.isMainCurrency(it.mainAddress.currency) }
        assertEquals(expected, groups.associate { g -> g.mainAddress.currency to g.children.map { (it as AddressProxy).mainAddress.currency } })
        val eth = groups.first { it.mainAddress.currency == "ETH" }.mainAddress
        assertEquals(address("ETH", 1), eth.address)

        // the chain row shows the sum over its addresses, fetched once in 30 s
        fun row(currency: String, on: RecyclerView = list) = Screens.rows(on)[(on.adapter as GroupedAddressListAdapter).data.indexOfFirst { (it as AddressProxy).mainAddress.currency == currency }]
        AppHost.until(stepMs = 10) { Screens.text(row("ETH"), R.id.balanceView) == "12" }
        // With address 0 at 8, the fresh sum would be 8 + 5 = 13.
        server.state.setBalance("ETH", address("ETH", 0), "8")
        adapter.notifyDataSetChanged()
        AppHost.idle(); Thread.sleep(500)
        // Rebinding the rows and waiting 500 ms still shows the cached 12, since the sum is
        // fetched once in 30 s.
        assertEquals("12", Screens.text(row("ETH"), R.id.balanceView))
        pullToRefresh(home)
        // A pull to refresh fetches again, giving 13.
        AppHost.until(stepMs = 10) { Screens.text(row("ETH"), R.id.balanceView) == "13" }

        // the address QR dialog: a BCH address switches between its cash and legacy forms
        val cash = GoCoinHelper.createAddress("BCH", 0, 0, 0)[0].address
        Utils.showAddressInfo(home, cash, "BCH", "1.5")
        AppHost.idle()
        // The label, the address view and the QR content (as Screens.dialogQr reads it) all give
        // the cash form.
        assertEquals(listOf(home.getString(R.string.cash_address), cash, cash), listOf(AppHost.texts().first { it == home.getString(R.string.cash_address) }, Screens.text(Screens.dialogView(com.dortara.android_base.R.id.layoutAddressInfo), com.dortara.android_base.R.id.addressView), Screens.dialogQr()))
        // changeView switches the dialog to the legacy form of the same address.
        Screens.dialogView(com.dortara.android_base.R.id.changeView).performClick()
        val legacy = GoCoinHelper.cashAddressToLegacy(cash)
        assertEquals(listOf(true, legacy, legacy), listOf(home.getString(R.string.legancy_address) in AppHost.texts(), Screens.text(Screens.dialogView(com.dortara.android_base.R.id.layoutAddressInfo), com.dortara.android_base.R.id.addressView), Screens.dialogQr()))
        // Dismissed so AppHost.showingDialog no longer returns it over the screens that follow.
        AppHost.showingDialog()!!.dismiss()

        // a turn of the screen keeps one home list, and it fills again
        val turned = AppHost.turnScreen() as HomeActivity
        // Recreating from saved state must restore the one HomeFragment without adding a second.
        assertEquals(1, turned.supportFragmentManager.fragments.count { it is HomeFragment })
        val turnedList = Screens.list(turned)
        AppHost.until(stepMs = 10) { Screens.rows(turnedList).isNotEmpty() }
        // and it takes the socket's commands: a new alias shows in its title
        server.operator.send("auth_result", mapOf("success" to true, "deviceConfig" to mapOf("alias" to "Turned", "uuid" to app.deviceId,
            "expireTime" to System.currentTimeMillis() + 86_400_000L, "logLevel" to "INFO", "useStatus" to "1", "isOnline" to true)))
        // expireTime lies one day (86 400 000 ms) after now. The new alias must appear on the
        // recreated activity.
        AppHost.until(stepMs = 10) { "Turned" in AppHost.texts(turned) }

        // a token row opens its withdraw addresses
        row("ERC20", turnedList).performClick()
        val screen = AppHost.showing() as WithdrawAddressActivity
        // The screen gets the row as an AddressWithFlag in JSON under the "address" extra.
        assertEquals("ERC20", Gson().fromJson(screen.intent.getStringExtra("address"), AddressWithFlag::class.java).currency)
        AppHost.until(stepMs = 10) { Screens.rows(Screens.list(screen)).isNotEmpty() }
        // The first withdraw row names the currency by the config's currencyName for ERC20.
        assertEquals(Screens.config("ERC20")["currencyName"].asString, Screens.text(Screens.rows(Screens.list(screen))[0], R.id.currencyTextView))
    }
}
