/*
 * Scans a QR code of the first LTC address returned by getAddressesByPage("LTC", 1, 0), starting
 * from the home menu. The result dialog must show exactly three texts in order: the address, an
 * info line built from currency, address index and parsed creation time, and the confirm button
 * text.
 */
package cn.dortara.android.activities

import cn.dortara.android.AppHost
import cn.dortara.android.R
import com.dortara.approval.core.WalletApplication
import com.dortara.wallet.collect.lib.common.parseTime
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrScanTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun aScannedAddressOfTheWalletShowsItsInfo() {
        val home = Screens.openHome()
        val address = WalletApplication.INSTANCE.getAddressesByPage("LTC", 1, 0)[0]
        Screens.scan(home, address.address)
        // The dialog appears only after the scanner's result is handled, so the test polls every
        // 10 ms.
        AppHost.until(stepMs = 10) { AppHost.showingDialog() != null }
        val info = home.getString(R.string.address_info, "LTC", address.addressIndex.toString(), address.createTime.parseTime())
        // List equality checks both the order and that no other text is shown.
        assertEquals(listOf(address.address, info, home.getString(R.string.confirmed)), AppHost.texts())
    }
}
