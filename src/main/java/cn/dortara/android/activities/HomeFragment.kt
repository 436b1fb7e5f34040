package cn.dortara.android.activities

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.dortara.android.R
import cn.dortara.android.adapter.AddressProxy
import cn.dortara.android.adapter.GroupedAddressListAdapter
import cn.dortara.android.databinding.FragmentHomeBinding
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dortara.approval.core.WalletApplication
import com.dortara.common.log
import com.dortara.common.log.AddressWithFlag
import com.dortara.common.utils.CoroutineUtils
import com.dortara.common.utils.bip44.GoCoinHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment:Fragment() {

    lateinit var viewBinding: FragmentHomeBinding

    private val addressListAdapter = GroupedAddressListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Relies on the activity's ON_CREATE observer from onAttach having already inflated
        // viewBinding. Otherwise the lateinit access throws.
        return viewBinding.root
    }

    private fun getParentNode(nodeData: List<AddressProxy>?, addressProxy:AddressProxy): AddressProxy? {
        nodeData?.let {
            // Find the top-level group whose main address matches the given proxy
            for (node in it) {
                // Groups are matched by address string, and the first match wins. A null list
                // yields null.
                if (addressProxy.mainAddress.address == node.mainAddress.address) {
                    return node
                }
            }
        }
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws. The binding is only created
        // when that activity reaches ON_CREATE.
        val activity = context as AppCompatActivity
        activity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
                viewBinding = FragmentHomeBinding.inflate(layoutInflater, null, false)
                viewBinding.listView.layoutManager = LinearLayoutManager(requireContext())
                viewBinding.refreshlayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        startTasks()
                    }
                })
                viewBinding.listView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        var itemPosition = viewBinding.listView.layoutManager?.getPosition(view)
                        val parentAdapter = addressListAdapter
                        // Position 0 keeps a zero top offset; with 5 items, positions 1 to 4 get
                        // spacing. Every adapter item is cast to AddressProxy, so the list must
                        // hold only proxies.
                        if (itemPosition != null && itemPosition in 1 until parentAdapter.itemCount) {
                            val proxy = parentAdapter.getItem(itemPosition) as AddressProxy
                            if (GoCoinHelper.isMainCurrency(proxy.mainAddress.currency)) {
                                //The Outer Layer
                                outRect.top = 60
                            } else {
                                //a Nest in The Outer Layer
                                outRect.top = 2
                            }
                        }
                    }
                })
            }
        })
    }

    fun startTasks() {
        // Launch in the fragment's lifecycle scope
        this@HomeFragment.lifecycleScope.launch {
            val ceh = CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
            // The exception handler only prints stack traces. A failure from currencyConfig is
            // instead caught below and falls back to allCurrencies.
            val nodeData =  withContext(CoroutineUtils.DISPATCHER_UI_COMPONENT + ceh) {
                // Fetch the currency configuration after a short delay.
                // If the call throws, fall back to the local data (allCurrencies) so the UI still shows items.
                val serverCurrencies = try {
                    kotlinx.coroutines.delay(200)
                    WalletApplication.INSTANCE.currencyService.getCurrencyConfig()
                } catch (ex: java.lang.Exception) {
                    // Log and continue with null to fall back to local data
                    log("getCurrency", ex.stackTraceToString())
                    null
                }

                val allCurrencies = WalletApplication.INSTANCE.getAllCurrencies()

                // Map starred currency configuration to AddressWithFlag items, or use local items when it is unavailable
                val items: List<AddressWithFlag> = serverCurrencies?.let {
                    // Only starred entries (isStar == 1) are shown. A currency with no stored
                    // address at its default index that cannot be supplemented is left out.
                    it.filter { s -> s.isStar == 1 }.mapNotNull { currency ->
                        val defaultIndex = WalletApplication.INSTANCE.currencyService.getDefaultAddressIndex(currency.currency, currency.flag)
                        // Try to find an existing address record first
                        var existing = allCurrencies.firstOrNull { it.currency == currency.currency && it.addressIndex == defaultIndex }
                        // If not found, attempt to supplement an address (may return null)
                        if (existing == null) {
                            val supplemented = WalletApplication.INSTANCE.addressService.supplementAddress(currency.currency, defaultIndex)
                            if (supplemented != null) {
                                existing = AddressWithFlag().copyFromAddress(supplemented)
                            } else {
                                // If supplement fails, skip this currency (don't create placeholder)
                                return@mapNotNull null
                            }
                        }
                        if (currency.currency == "EOS" && existing.account.isNullOrEmpty()) {
                            // ensure EOS account exists locally
                            WalletApplication.INSTANCE.addressService.eosAccount
                        }
                        // Create a copy to update fields from the currency config
                        val updated = AddressWithFlag().copyFromAddress(existing)
                        // Config values override the stored decimals, display name and flag for
                        // each shown address.
                        updated.accuracy = currency.decimals
                        updated.currencyName = currency.currencyName
                        updated.flag = currency.flag
                        updated
                    }
                } ?: allCurrencies

                // Sort so that main currencies come first
                val mainAddresses = items.sortedByDescending {
                    GoCoinHelper.isMainCurrency(it.currency)
                }

                val tempNodeList: MutableList<AddressProxy> = mutableListOf()
                mainAddresses.forEach { currency ->
                    val addressProxy = AddressProxy(currency, mutableListOf())
                    if (GoCoinHelper.isMainCurrency(currency.currency)) {
                        // This is a main currency; add as an absolute parent
                        tempNodeList.add(addressProxy)
                    } else {
                        // Attempt to find the corresponding main currency proxy
                        val parent = tempNodeList.firstOrNull { proxy ->
                            GoCoinHelper.mapMainCurrency(currency.currency) == proxy.mainAddress.currency
                        }
                        // A token whose main currency is not among the items finds no parent and
                        // is dropped from the list.
                        parent?.children?.add(addressProxy)
                    }
                }

                // Sort each main currency's children list by the children's currency name
                tempNodeList.forEach { parentProxy ->
                    if (parentProxy.children.size > 1) {
                        parentProxy.children.sortBy {
                            (it as AddressProxy).mainAddress.currencyName
                        }
                    }
                }
                // This sorted copy is the block's result, so it becomes nodeData. Groups are
                // ordered by currency code, then by name.
                tempNodeList.sortedWith(
                    compareBy<AddressProxy> {
                        it.mainAddress.currency
                    }.thenBy {
                        it.mainAddress.currencyName
                    }
                )
            }


            // The adapter is attached first: setEmptyView(layoutId) inflates into its RecyclerView
            // and does nothing before. The empty view is set before the data, so an empty result
            // shows layout_empty.
            viewBinding.listView.adapter = addressListAdapter
            addressListAdapter.setEmptyView(R.layout.layout_empty)
            addressListAdapter.setList(nodeData)

            // Stops the spinner started by a pull-to-refresh once the list has been rebuilt.
            viewBinding.refreshlayout.isRefreshing = false
        }

    }


    private fun getOriginAddressData(nodeData: List<BaseNode>): List<AddressWithFlag> {
        val addressList:MutableList<AddressWithFlag> = mutableListOf()
        // Flattens depth-first: each parent is followed by its own children. Nodes that are not
        // AddressProxy are skipped along with their subtrees.
        nodeData.forEach { item ->
            if (item is AddressProxy) {
                addressList.add(item.mainAddress)
                addressList.addAll(getOriginAddressData(item.children))
            }
        }
        return addressList
    }

    //Todo:optimized, ensure addressList update complete.
    fun txStatusChanged(){
        this@HomeFragment.lifecycleScope.launch {
            // The adapter is null until startTasks has attached it. In that case nothing is
            // refreshed.
            val addressListAdapter = viewBinding.listView.adapter as GroupedAddressListAdapter?
            withContext(CoroutineUtils.DISPATCHER_UI_COMPONENT) {
                addressListAdapter?.data?.let {
                    getBalance(it)
                }
            }
            // Runs after withContext returns, so the redraw follows the balance pass.
            addressListAdapter?.notifyDataSetChanged()
        }
    }

    private fun getBalance(nodeData: MutableList<BaseNode>) {
    }

}
