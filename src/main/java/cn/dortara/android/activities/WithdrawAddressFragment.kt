/*
 * Shows a paged list of addresses for one currency, each row with a balance looked up in the
 * background and actions to copy, show, refresh or inspect the address. The fragment's create()
 * runs once the host activity reaches ON_CREATE. It reads currency, currencyName and flag from a
 * JSON "address" argument, then calls getNewData for the first page. AddressAdapter's load-more
 * listener calls getNewData again for each further page, and currentPageIndex advances on every
 * call. getNewData copies the fragment's currency fields onto every row, and convert reads them
 * when drawing. A failed balance lookup is stored as -1, which convert draws as "-" with a warning
 * icon.
 */
package cn.dortara.android.activities

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.R
import cn.dortara.android.databinding.FragmentWithdrawAddressBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortara.approval.core.WalletApplication
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.toJson
import com.dortara.common.utils.CurrencyUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import com.dortara.wallet.collect.lib.common.NumberFormatUtil
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.common.parseTime
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WithdrawAddressFragment : Fragment() {

    var createStartTime: Long? = null
    var createEndTime: Long? = null
    /**
     * Page number passed to getAddressesByPage. It starts at 0 and goes up by one on every
     * getNewData call, so each load-more asks for the following page.
     */
    var currentPageIndex: Int = 0
    private val PAGE_SIZE = 20
    
    /**
     * Lazy, so every onCreateView call returns the same root view rather than inflating a new one.
     */
    private val viewBinding: FragmentWithdrawAddressBinding by lazy { FragmentWithdrawAddressBinding.inflate(this.layoutInflater) }
    private lateinit var addressQrCaller: ActivityResultLauncher<Intent>

    var currency: String = ""
    var currencyName: String = ""
    /**
     * Set only by create() when the argument parses. getNewData and convert read it, and reading
     * it before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var flag: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return viewBinding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // registerForActivityResult has to be called before the fragment is created, which
        // onAttach satisfies. The result callback ignores whatever comes back.
        addressQrCaller = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
        (context as AppCompatActivity).lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                setHasOptionsMenu(true)
                create()
            }
        })
    }

    /**
     * Must run before any getNewData call, because it sets the fields copied onto every row. A
     * missing or unparsable argument leaves currency and currencyName empty and flag unset.
     */
    fun create() {
        val argument = arguments?.getString("address")
        val gson = Gson()
        val address = gson.fromJson(argument, AddressWithFlag::class.java)
        address?.apply {
            // Non-main currencies take flag from the argument and require it to be non-null. A
            // main currency uses its own code as flag.
            if (!GoCoinHelper.isMainCurrency(currency)) {
                this@WithdrawAddressFragment.flag = flag!!
            } else {
                this@WithdrawAddressFragment.flag = currency
            }
            this@WithdrawAddressFragment.currency = currency
            this@WithdrawAddressFragment.currencyName = currencyName
        }

        // Puts 16.7dp above every item, the first one included.
        val divider = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = Utils.dip2px(context!!, 16.7f)
            }
        }

        viewBinding.listView.layoutManager = LinearLayoutManager(requireContext())
        viewBinding.listView.addItemDecoration(divider)
        getNewData()
    }

    /**
     * Loads one page on the main dispatcher, appends it to the adapter and sets the end state. It
     * then starts a background balance lookup for each row.
     */
    private fun getNewData() {
        CoroutineScope(Dispatchers.Main).launch {
            // Load the next page of addresses
            val pageable = WalletApplication.INSTANCE.getAddressesByPage(currency, PAGE_SIZE, currentPageIndex)
            // Advanced as soon as the request returns, so the next load-more call asks for the
            // next page.
            currentPageIndex++
            val data = pageable.map { address -> AddressWithFlag().copyFromAddress(address) }
                .onEach { addr -> addr.apply {
                    addr.currency = this@WithdrawAddressFragment.currency
                    flag = this@WithdrawAddressFragment.flag
                    currencyName = this@WithdrawAddressFragment.currencyName
                }
            }.sortedWith { o1, o2 -> compareValues(o2.addressIndex == WalletApplication.INSTANCE.currencyService.getDefaultAddressIndex(currency, flag), o1.addressIndex == WalletApplication.INSTANCE.currencyService.getDefaultAddressIndex(currency, flag)) }

            // The first page creates the adapter and wires load-more to getNewData. Later pages
            // append their rows and clear the loading state.
            if (viewBinding.listView.adapter == null) {
                viewBinding.listView.adapter = AddressAdapter().apply {
                    this.data.addAll(data)
                    loadMoreModule.setOnLoadMoreListener {
                        getNewData()
                    }
                }
            } else {
                val adapter = viewBinding.listView.adapter as AddressAdapter
                adapter.addData(data)
                adapter.loadMoreModule.loadMoreComplete()
            }
            val adapter = viewBinding.listView.adapter as AddressAdapter
            // A short page means there is nothing more to load. With PAGE_SIZE 20, a page of 13
            // ends paging. A final page of exactly 20 triggers one more load, which returns 0 rows
            // and then ends.
            if (data.size < PAGE_SIZE) {
                adapter.loadMoreModule.loadMoreEnd()
            }
                // Covers every row in the adapter, earlier pages included, so each page load asks
                // again for the balances already shown.
                adapter.data.forEach { address ->
                    CoroutineScope(Dispatchers.Default).launch {
                        // A null result or any exception becomes -1, the value convert checks for
                        // to show the warning.
                        val balance = try {
                            CurrencyUtils.getBalance(address.currency, address.flag!!, address.address, WalletApplication.INSTANCE.deviceId!!)?.let {
                                BigDecimal(it)
                            } ?: -BigDecimal.ONE
                        } catch (e : Exception) {
                            -BigDecimal.ONE
                        }
                        address.balance = balance
                        withContext(Dispatchers.Main) {
                            // The item is looked up again here because sorting and appending can
                            // move it.
                            adapter.notifyItemChanged(adapter.getItemPosition(address))
                        }
                    }
                }
        }
    }

    fun onBackPressed(): Boolean {
        return true
    }

    inner class AddressAdapter :
        BaseQuickAdapter<AddressWithFlag, BaseViewHolder>(R.layout.item_withdraw_address), LoadMoreModule {
        override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
            val loadMoreModule = BaseLoadMoreModule(this)
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            return loadMoreModule
        }
        /**
         * Binds one row. The click listeners are set again on every rebind and capture this row's
         * item.
         */
        override fun convert(holder: BaseViewHolder, item: AddressWithFlag) {
            val currencyView = holder.getView<TextView>(R.id.currencyTextView)
            currencyView.text = item.currencyName
            currencyView.setCompoundDrawables(Utils.getCurrencyIcon(flag, context, 26f), null, null, null)
            currencyView.compoundDrawablePadding = Utils.dip2px(context, 7f)

            val amountView = holder.getView<TextView>(R.id.amountView)
            // Kotlin's == calls BigDecimal.equals, which compares scale as well. It matches the
            // scale-0 -1 stored on failure, but a balance of -1.0 would not match.
            val amount = if (item.balance == -BigDecimal.ONE) {
                holder.getView<ImageView>(R.id.warningImage).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        Toast.makeText(this@WithdrawAddressFragment.context as BaseActivity, resources.getString(R.string.failed), Toast.LENGTH_SHORT).show()
                    }
                }
                "-"
            } else {
                holder.getView<ImageView>(R.id.warningImage).visibility = View.GONE
                NumberFormatUtil.formatDecimal(item.balance)
            }
            amountView.text = amount
            var addressView = holder.getView<TextView>(R.id.withdrawAddressView)
            // EOS rows show the account name when it is present and non-empty, and otherwise the
            // address. The copy and QR actions use whatever text is shown.
            var address: CharSequence = if (item.currency == "EOS" && item.account != null && item.account!!.isNotEmpty()) {
                item.account!!
            } else {
                item.address
            }
            addressView.text = address

            holder.getView<View>(R.id.withdrawAddressCopyView).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    Utils.copyText(activity!!, "from", addressView.text.toString())
                    Snackbar.make(holder.itemView, R.string.copied, Snackbar.LENGTH_SHORT).show()
                }
            }

            holder.getView<View>(R.id.withdrawAddressQrCodeView).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    Utils.showAddressInfo(requireActivity(), addressView.text.toString())
                }
            }

            val sequenceNumberView = holder.getView<TextView>(R.id.sequenceNumberView)
            sequenceNumberView.text = item.addressIndex.toString()

            // Shows the star on the row whose addressIndex equals the default index for this
            // currency and flag.
            if (item.addressIndex == WalletApplication.INSTANCE.currencyService.getDefaultAddressIndex(currency, flag)) {
                holder.getView<ImageView>(R.id.defaultAddressStarView).visibility = View.VISIBLE
            } else {
                holder.getView<ImageView>(R.id.defaultAddressStarView).visibility = View.GONE
            }

            val createTimeView = holder.getView<TextView>(R.id.createTimeView)
            createTimeView.text = item.createTime.parseTime().toString()

            val refreshBtn = holder.getView<ImageButton>(R.id.refreshBtn).apply {
                setOnClickListener {
                    // Cancels any spin still running, so a second tap restarts the animation from
                    // zero.
                    it.clearAnimation()
                    // Rotates a full turn about the button's centre over 1000 ms. fillAfter keeps
                    // the final angle.
                    val animation = RotateAnimation(0f, 360f, (it.width / 2).toFloat(), (it.height / 2).toFloat()).apply {
                        fillAfter = true
                        repeatCount = 0
                        duration = 1000
                    }
                    it.startAnimation(animation)

                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(p0: Animation?) {
                            // The fetch starts with the one-second animation; the row is
                            // redrawn when it ends and again on the main thread once the
                            // lookup returns with the new balance.
                            CoroutineScope(Dispatchers.Default).launch {
                                // Uses the fragment's currency and flag, which getNewData copied
                                // onto every row, so they match the item's own values.
                                val itemBalance = try {
                                    CurrencyUtils.getBalance(currency, flag, item.address, WalletApplication.INSTANCE.deviceId!!)?.let {
                                        BigDecimal(it)
                                    } ?: -BigDecimal.ONE
                                } catch (e: java.lang.Exception) {
                                    -BigDecimal.ONE
                                }
                                withContext(Dispatchers.Main) {
                                    // The balance is written on the main thread just before the
                                    // row is redrawn.
                                    item.balance = itemBalance
                                    notifyItemChanged(getItemPosition(item))
                                }
                            }
                        }

                        override fun onAnimationEnd(p0: Animation?) {
                            // Redraws the row once the spin finishes, whether or not the lookup
                            // has returned.
                            notifyItemChanged(getItemPosition(item))
                        }

                        override fun onAnimationRepeat(p0: Animation?) {

                        }
                    })
                }
            }

            // A tap opens the history screen with the item passed as JSON. A long press opens
            // chain-specific dialogs.
            this@AddressAdapter.apply {
                holder.itemView.apply {
                    setOnClickListener {
                        this@AddressAdapter.context.startActivity(Intent(this@AddressAdapter.context, WithDrawHistoryActivity::class.java).apply {
                            putExtra("address", item.toJson())
                        })
                    }
                    setOnLongClickListener {
                        // These are separate ifs, so a currency matching more than one check shows
                        // each dialog in turn. The XLM dialog appears only when isDebug is true.
                        if (GoCoinHelper.isBitcoin(item.currency)) {
                            Utils.showClearUnspentsDialog(this@AddressAdapter.context as BaseActivity, item.address, GoCoinHelper.mapMainCurrency(item.currency))
                        }

                        if (GoCoinHelper.isEthereum(item.currency)) {
                            Utils.showChangeNonceAlert(this@AddressAdapter.context as BaseActivity, item.address, GoCoinHelper.mapMainCurrency(item.currency))
                        }

                        if (item.currency.equals("XRP")) {
                            Utils.showChangeSeqAlert(this@AddressAdapter.context as BaseActivity, item.address, GoCoinHelper.mapMainCurrency(item.currency))
                        }

                        if (item.currency.equals("XLM") && WalletApplication.INSTANCE.isDebug) {
                            Utils.showResetXlmDialog(this@AddressAdapter.context as BaseActivity, GoCoinHelper.mapMainCurrency(item.currency))
                        }
                        // Returns true for every long press, so the event is consumed even when no
                        // dialog was shown.
                        true
                    }
                }
            }
        }
    }
}
