/*
 * Binds withdraw records to rows. convert fills each row from the History's
 * transactionBuildRecord, hides a row of values that are absent or that matter only for some
 * statuses, and sets the copy and QR actions. The address supplies the fallback currency name. In
 * the main list, a click on a row holding several records calls showGroupedRecords. That method
 * builds another NewRecordAdapter with isGroupDetail true, so nested rows show dividers and never
 * open a further dialog.
 */
package cn.dortara.android.adapter

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.R
import cn.dortara.android.activities.History
import cn.dortara.android.databinding.ItemTransactionHistoryBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortara.common.db.Transaction
import com.dortara.common.log.AddressWithFlag
import com.dortara.wallet.collect.lib.common.NumberFormatUtil
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.common.parseTime
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.google.android.material.snackbar.Snackbar

/**
 * Lists the withdraw records of one address, one History per row (R.layout.item_transaction_history).
 * A row whose History holds several records sharing its recordId opens them in a dialog, listed by
 * a nested adapter with isGroupDetail true.
 */
class NewRecordAdapter(
    private val address: AddressWithFlag,
    list: List<History>,
    private val isGroupDetail: Boolean,
    private val activity: BaseActivity
) : BaseQuickAdapter<History, BaseViewHolder>(R.layout.item_transaction_history, list.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: History) {
        val binding = ItemTransactionHistoryBinding.bind(holder.itemView)
        val record = item.transactionBuildRecord

        // The status is used as an index into the name array; a status with no name, such as 7
        // when the array holds five names, shows as the number "7".
        val statusNames = activity.resources.getStringArray(R.array.transaction_status)
        binding.statusView.text = statusNames.getOrNull(record.status) ?: record.status.toString()
        // SUCCESS, FAILED and CANCELED each get their own colour; any other status value falls to
        // amber.
        val statusColor = when (record.status) {
            Transaction.SUCCESS -> R.color.ok_green
            Transaction.FAILED -> R.color.alert_red
            Transaction.CANCELED -> R.color.idle_grey
            else -> R.color.warning_amber
        }
        binding.statusIconView.setColorFilter(ContextCompat.getColor(activity, statusColor))
        binding.accView.visibility = if (record.accelerate) View.VISIBLE else View.GONE
        binding.resendView.visibility = if (record.isResend) View.VISIBLE else View.GONE

        // The record's own currencyName wins; when it is null, the address's currency name is
        // shown instead.
        binding.amountView.text = "${NumberFormatUtil.formatDecimal(record.amountDecimal)} ${record.currencyName ?: address.currencyName}"
        binding.errorView.text = record.errorLog
        binding.errorView.visibility = if (record.errorLog.isNullOrEmpty()) View.GONE else View.VISIBLE

        binding.bIdView.text = record.businessId
        // businessId is read as non-null here, so only an empty id hides its row.
        binding.rowId.visibility = if (record.businessId.isEmpty()) View.GONE else View.VISIBLE

        binding.targetAddressView.text = record.targetAddress
        binding.addressCopyView.setOnClickListener { copy(holder.itemView, "targetAddress", record.targetAddress) }
        binding.addressQrCodeView.setOnClickListener { Utils.showAddressInfo(activity, record.targetAddress) }

        // The hash is read once, so the text and both listeners use the same value; a null hash is
        // passed on as an empty string, though its row is hidden then.
        val hash = record.hash
        binding.hashView.text = hash
        binding.rowHash.visibility = if (hash.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Listeners are set on every bind because rows are recycled and would otherwise keep the
        // actions of an earlier record.
        binding.hashCopyView.setOnClickListener { copy(holder.itemView, "hash", hash ?: "") }
        binding.hashQrCodeView.setOnClickListener { Utils.showAddressInfo(activity, hash ?: "") }

        binding.nonceView.text = record.nonce?.toString()
        binding.rowNonce.visibility = if (record.nonce == null) View.GONE else View.VISIBLE

        binding.feeView.text = NumberFormatUtil.formatDecimal(record.feeDecimal)
        // The actual fee is only known once the transaction succeeded, hence its row's visibility
        // rule below.
        binding.actFeeView.text = NumberFormatUtil.formatDecimal(record.actualFee.toBigDecimal())
        binding.rowFeeAct.visibility = if (record.status == Transaction.SUCCESS) View.VISIBLE else View.GONE

        binding.blockNumberView.text = record.blockNumber?.toString()
        binding.rowBlockHeight.visibility = if (record.blockNumber == null) View.GONE else View.VISIBLE

        binding.timeView.text = record.createTime.parseTime()
        binding.confirmTimeView.text = record.confirmTime.parseTime()
        binding.rowConfirmTime.visibility = if (record.status == Transaction.SUCCESS) View.VISIBLE else View.GONE

        // The divider separates rows of the nested list only; the main list spaces rows itself.
        binding.devideLine.visibility = if (isGroupDetail) View.VISIBLE else View.GONE

        // Only the main list opens groups, and only when there is more than one record to show; a
        // single record would add nothing.
        if (!isGroupDetail && item.groupedRecords.size > 1) {
            holder.itemView.setOnClickListener { showGroupedRecords(item) }
        } else {
            // A recycled row may still hold the click of a grouped row bound earlier, so it is
            // cleared explicitly.
            holder.itemView.setOnClickListener(null)
        }
    }

    /**
     * Copies the text through Utils and confirms with a short Snackbar anchored to the given row.
     */
    private fun copy(view: View, label: String, content: String) {
        Utils.copyText(activity, label, content)
        Snackbar.make(view, R.string.copied, Snackbar.LENGTH_SHORT).show()
    }

    private fun showGroupedRecords(item: History) {
        val listView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // Each grouped record is wrapped in its own History; with isGroupDetail true those
            // rows never set a click, so dialogs do not nest.
            adapter = NewRecordAdapter(address, item.groupedRecords.map { History(it) }, true, activity)
        }
        // The title carries the record count; the positive button has no listener and only
        // dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.label_grouped_records, item.groupedRecords.size))
            .setView(listView)
            .setPositiveButton(R.string.confirmed, null)
            .create()
            .show()
    }
}
