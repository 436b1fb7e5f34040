/*
 * Builds one ETH order's history inside openHome's before hook, then checks how the history screen
 * groups it. The hook adds sender 1, syncs keys, withdraws 0.5 and waits for a hash. It then
 * speeds the order up into a second record and settles that record, waiting until a record reaches
 * status 3. The history of the original record's source address must show one row for the order,
 * with copy and QR buttons that fit a 360 dp window. Tapping the row opens a dialog listing both
 * records, newest first. An address with no records has an empty list.
 */
package cn.dortara.android.activities

import android.content.ClipboardManager
import android.view.View
import cn.dortara.android.AppHost
import cn.dortara.android.R
import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.dao.TransactionDao
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.common.NumberFormatUtil
import com.dortara.wallet.collect.lib.common.parseTime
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
class WithdrawHistoryTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun recordsOfAnOrderAreGroupedWithAmountFeeStatusHashAndTimes() {
        val server = AppHost.server
        val records = TransactionDao(WalletApplication.INSTANCE.hotDataConnectionSource)
        // This is assigned inside the before lambda and read after it returns, which is why it is
        // lateinit.
        lateinit var recordId: String
        // an ETH order, sent, then sped up (a second record of the order) and settled
        val home = Screens.openHome {
            server.operator.addSender("ETH", 1)
            assertEquals("0000", server.awaitReply(server.operator.syncPubkey(), 30_000)?.code)
            val order = server.operator.withdraw("ETH", GoCoinHelper.createAddress("ETH", 1, 9, 9)[0].address, "0.5").order
            recordId = order.recordId
            // The record is built and sent asynchronously. singleOrNull keeps waiting while there
            // is not exactly one record with a hash.
            AppHost.until(60_000) { records.getTransactionsByRecordId(recordId).singleOrNull()?.hash != null }
            // The speed-up must be accepted with "0000" before the test waits for the second
            // record.
            assertEquals("0000", server.awaitReply(server.operator.accelerate(order.businessId, "30000000000"), 30_000)?.code)
            // Waits until the order has two records and both have hashes.
            AppHost.until(60_000) { records.getTransactionsByRecordId(recordId).let { it.size == 2 && it.all { r -> r.hash != null } } }
            // Settles the record marked accelerate, found by its hash.
            server.awaitReply(server.operator.settle(records.getTransactionsByRecordId(recordId).first { it.accelerate }.hash!!, true)!!, 30_000)
            // Waits until some record of the order reaches status 3 before the home screen opens.
            AppHost.until { records.getTransactionsByRecordId(recordId).any { it.status == 3 } }
        }
        // Sorted newest first, so the destructured sped is the speed-up record and first is the
        // original.
        val (sped, first) = records.getTransactionsByRecordId(recordId).sortedByDescending { it.createTime }
        val addresses = Screens.list(Screens.openAddresses(home, "ETH"))
        // Opens the history of the address that sent the original record.
        val sender = Screens.rows(addresses).first { Screens.text(it, R.id.withdrawAddressView) == first.sourceAddress }
        sender.performClick()
        val history = AppHost.showing() as WithDrawHistoryActivity
        // at 360 dp the long To address and hash wrap, and their copy and QR buttons stay on the screen
        val shown = Screens.list(history).getChildAt(0)
        assertEquals(List(4) { true }, listOf(R.id.addressCopyView, R.id.addressQrCodeView, R.id.hashCopyView, R.id.hashQrCodeView).map {
            val button = shown.findViewById<View>(it)!!
            val at = IntArray(2).also { a -> button.getLocationInWindow(a) }
            // A button passes only if it has width and its right edge stays inside the decor
            // view's width.
            button.width > 0 && at[0] + button.width <= history.window.decorView.width
        })
        val rows = Screens.rows(Screens.list(history))
        // one row for the order, headed by its lower status
        assertEquals(1, rows.size)
        val statuses = history.resources.getStringArray(R.array.transaction_status)
        fun shown(row: View) = listOf(R.id.statusView, R.id.amountView, R.id.hashView, R.id.feeView, R.id.timeView).map { Screens.text(row, it) }
        // Expected texts: the status label indexed by status, the fixed "0.5 Ethereum", the hash,
        // the formatted fee and the parsed creation time.
        fun expected(r: com.dortara.approval.core.db.TransactionBuildRecord) =
            listOf(statuses[r.status], "0.5 Ethereum", r.hash, NumberFormatUtil.formatDecimal(r.feeDecimal).toString(), r.createTime.parseTime())
        // The group row shows the original record's values.
        assertEquals(expected(first), shown(rows[0]))
        rows[0].findViewById<View>(R.id.hashCopyView)!!.performClick()
        assertEquals(first.hash, history.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        rows[0].findViewById<View>(R.id.hashQrCodeView)!!.performClick()
        AppHost.idle()
        assertEquals(first.hash, Screens.dialogQr())
        AppHost.showingDialog()!!.dismiss()

        // tapping it lists both records, newest first; the settled one with its fee and confirm time
        rows[0].performClick()
        AppHost.idle()
        assertEquals(history.getString(R.string.label_grouped_records, 2), AppHost.texts()[0])
        // The records are read from the first RecyclerView inside the showing dialog.
        val group = Screens.rows(Screens.views(AppHost.showingDialog()!!.window!!.decorView, androidx.recyclerview.widget.RecyclerView::class.java).first())
        assertEquals(listOf(expected(sped), expected(first)), group.map { shown(it) })
        // Only the settled, sped-up record is checked for actual fee and confirm time.
        assertEquals(listOf(NumberFormatUtil.formatDecimal(sped.actualFee.toBigDecimal()).toString(), sped.confirmTime.parseTime()),
            listOf(Screens.text(group[0], R.id.actFeeView), Screens.text(group[0], R.id.confirmTimeView)))
        AppHost.showingDialog()!!.dismiss()

        // an address with no records has an empty history
        Screens.rows(addresses).first { Screens.text(it, R.id.sequenceNumberView) == "1" }.performClick()
        assertEquals(0, Screens.rows(Screens.list(AppHost.showing() as WithDrawHistoryActivity)).size)
    }
}
