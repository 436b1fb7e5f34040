/*
 * Shows one address's withdrawal history. onCreate decodes an AddressWithFlag from the "address"
 * intent extra. It fills the header with the currency name, icon and balance, and a tappable line
 * that copies the flag. It then loads up to 1000 transaction records from WalletApplication and
 * groups them by recordId. Each group is ordered and becomes one History row, and the rows are
 * sorted again and handed to NewRecordAdapter.
 */
package cn.dortara.android.activities

import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.R
import cn.dortara.android.adapter.NewRecordAdapter
import cn.dortara.android.databinding.ActivityWithDrawHistoryBinding
import cn.dortara.android.widgets.CenterSpaceImageSpan
import com.dortara.approval.core.WalletApplication
import com.dortara.approval.core.db.TransactionBuildRecord
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.common.NumberFormatUtil
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import java.math.BigDecimal

@Suppress("SetTextI18n")
class WithDrawHistoryActivity : BaseActivity() {
    /**
     * Assigned in onCreate from the intent JSON; as a lateinit, reading it before that assignment
     * throws.
     */
    private lateinit var address: AddressWithFlag

    private val viewBinding by lazy {
        ActivityWithDrawHistoryBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        viewBinding.listView.setLayoutManager(LinearLayoutManager(this))
        val addressStr = intent.getStringExtra("address")
        // The extra must hold AddressWithFlag JSON, since every header and query step below reads
        // its fields directly.
        address = Gson().fromJson(addressStr, AddressWithFlag::class.java)
        title = ""
        baseBinding.titleBar.visibility = View.GONE
        setSupportActionBar(viewBinding.childTitleBar)
        setStatusBarGradiant(this)
        setBack()
        viewBinding.titleView.text = address.currency + "-" + address.currencyName
        Utils.setCurrencyIcon(
            address.flag ?: "",
            viewBinding.titleView,
            this@WithDrawHistoryActivity,
            26f, 7f
        )
        viewBinding.balanceView.text =
            NumberFormatUtil.formatDecimal(address.balance)
        val contractSimpleString: String?
        if (GoCoinHelper.mapMainCurrency(address.currency) == "BTC") {
            contractSimpleString = getString(R.string.token_id)
        } else {
            contractSimpleString = getString(R.string.contract_address)
        }
        // The trailing four characters "copy" are placeholders that the span below covers with the
        // copy icon, which is why the span runs from length - 4 to length.
        val simpleSpan = SpannableString(contractSimpleString + address.flag + "copy")
        val drawable = ContextCompat.getDrawable(
            this@WithDrawHistoryActivity, R.drawable.ic_copy_icon
        )
        // The icon is sized to a 10dp square so it matches the line of text it replaces.
        drawable!!.setBounds(
            0, 0, Utils.dip2px(this, 10f),
            Utils.dip2px(this, 10f)
        )
        simpleSpan.setSpan(
            CenterSpaceImageSpan(drawable, 10),
            simpleSpan.length - 4,
            simpleSpan.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        viewBinding.contractAddress.text = simpleSpan
        viewBinding.contractAddress.setOnClickListener {
            Utils.copyText(
                this@WithDrawHistoryActivity,
                "ContractAddress", address.flag!!
            )
            Snackbar.make(
                viewBinding.root, getString(R.string.copied),
                Snackbar.LENGTH_SHORT
            ).show()
        }
        // The copy line stays visible only when the flag differs from the currency and is
        // non-empty. A flag equal to the currency, or a null or empty flag, hides it.
        if (address.flag != address.currency) {
            if (address.flag.isNullOrEmpty()) {
                viewBinding.contractAddress.visibility = View.GONE
            }
        } else {
            viewBinding.contractAddress.visibility = View.GONE
        }

        // EOS history is looked up by account name; every other currency is looked up by address.
        val addressForRequest = if (address.currency == "EOS") {
            address.account
        } else {
            address.address
        }

        // 获取数据库数据并转换为需要的格式
        val recordsFromDB = WalletApplication.INSTANCE.getTransactionHistory(
            addressForRequest!!,
            address.flag,
            offset = 0,
            pageSize = 1000,
            status = intArrayOf()
        )

        // 按recordId分组
        val groupedRecords =
            HashMap<String, MutableList<TransactionBuildRecord>>()
        // Builds one list per recordId, so duplicate recordIds collect into the same group in
        // database order.
        recordsFromDB.forEach { record ->
            val recordId = record.recordId
            if (groupedRecords[recordId] == null) {
                groupedRecords[recordId] = mutableListOf()
            }
            groupedRecords[recordId]?.add(record)
        }

        // 对每组内的记录进行排序
        groupedRecords.forEach { (recordId, transactions) ->

            groupedRecords[recordId] = transactions.sortedWith { tb1, tb2 ->
                when {
                    // Within a group, equal statuses put the newest createTime first, and status 4
                    // sorts after every other status. The remaining statuses ascend, so statuses
                    // [4, 2, 1] become [1, 2, 4].
                    tb1.status == tb2.status -> -tb1.createTime.compareTo(tb2.createTime)
                    tb1.status == 4 -> 1 // tb2排在前
                    tb2.status == 4 -> -1 // tb1排在前
                    else -> tb1.status.compareTo(tb2.status)
                }
            }.toMutableList()
        }

        // 转换为History列表
        val historyList = groupedRecords.map { (_, transactions) ->
            History(transactions[0]).apply {
                // The row is built from the group's first record after the sort above, so a
                // status-4 record heads it only when the whole group is status 4. Multi-record
                // groups also keep all their records, re-sorted newest first regardless of status.
                if (transactions.size > 1) {
                    this.groupedRecords.addAll(transactions)
                    if (this.groupedRecords.size > 1) {
                        this.groupedRecords.sortByDescending { it.createTime }
                    }
                }
            }
        }.sortedWith { h1, h2 ->
            when {
                // Rows compare by their head record: equal statuses go newest first. Here status 4
                // comes before every other status, the opposite of the in-group order, and other
                // statuses ascend.
                h1.transactionBuildRecord.status == h2.transactionBuildRecord.status ->
                    -h1.transactionBuildRecord.createTime.compareTo(h2.transactionBuildRecord.createTime)

                h1.transactionBuildRecord.status == 4 -> -1 // h1排在前
                h2.transactionBuildRecord.status == 4 -> 1 // h2排在前
                else -> h1.transactionBuildRecord.status.compareTo(h2.transactionBuildRecord.status)
            }
        }

        viewBinding.listView.addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Each item gets a 20dp gap above and on both sides; the bottom offset is left
                    // at zero.
                    outRect.top = Utils.dip2px(this@WithDrawHistoryActivity, 20f)
                    outRect.left = Utils.dip2px(this@WithDrawHistoryActivity, 20f)
                    outRect.right = Utils.dip2px(this@WithDrawHistoryActivity, 20f)
                }
            })
        viewBinding.listView.setAdapter(
            NewRecordAdapter(
                address,
                historyList,
                false,
                this@WithDrawHistoryActivity
            )
        )
        viewBinding.listView.adapter?.notifyDataSetChanged()
    }

    /**
     * 汇总状态为1、2的记录金额
     */
    private fun setIncompleteCount(address: AddressWithFlag) {
        val addressForRequest = if (address.currency == "EOS") {
            address.account
        } else {
            address.address
        }
        val statusList = intArrayOf(1, 2)
        // Only statuses 1 and 2 are requested here; offset and page size fall back to the call's
        // defaults.
        val recordsFromDB = WalletApplication.INSTANCE.getTransactionHistory(
            address = addressForRequest!!,
            flag = address.flag,
            status = statusList
        )
        // The BigDecimal sum starts at ZERO, so an empty result gives zero.
        var pendingAmount = BigDecimal.ZERO
        recordsFromDB.forEach { transaction ->
            pendingAmount += transaction.amountDecimal
        }
    }
}
