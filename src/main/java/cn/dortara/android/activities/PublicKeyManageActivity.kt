package cn.dortara.android.activities

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.R
import cn.dortara.android.databinding.ItemKeyListBinding
import cn.dortara.android.databinding.ItemPubKeyBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortara.approval.core.WalletApplication
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.common.Utils
import com.dortara.wallet.collect.lib.pages.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the review public keys the server synced (the active LocalPublicKey records): one group per
 * review step, in the order the signature check reads them, each key as its id and content.
 */
class PublicKeyManageActivity : BaseActivity() {

    private val adapter = KeyGroupAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = RecyclerView(this)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        setContentView(listView)
        setBack()
        title = getString(R.string.menu_public_keys)
        adapter.setEmptyView(R.layout.layout_empty)
        lifecycleScope.launch {
            val groups = withContext(CoroutineUtils.DISPATCHER_UI_COMPONENT) {
                // Each record holds a JSON list of maps (key id to public key), one map per review
                // step; the records' lists are joined in order, as WalletApplication caches them.
                val listType = object : TypeToken<List<HashMap<String, String>>>() {}.type
                WalletApplication.INSTANCE.getLocalPublicKeys().flatMap { record ->
                    try {
                        Gson().fromJson<List<HashMap<String, String>>>(record.publicKeys, listType) ?: emptyList()
                    } catch (e: Exception) {
                        emptyList()
                    }
                }
            }
            adapter.setList(groups)
        }
    }

    inner class KeyGroupAdapter :
        BaseQuickAdapter<HashMap<String, String>, BaseViewHolder>(R.layout.item_key_list) {
        override fun convert(holder: BaseViewHolder, item: HashMap<String, String>) {
            val binding = ItemKeyListBinding.bind(holder.itemView)
            binding.keyUseText.text = getString(R.string.label_review_keys, getItemPosition(item) + 1)
            binding.keyListContainer.removeAllViews()
            item.forEach { (keyId, key) ->
                val keyBinding = ItemPubKeyBinding.inflate(layoutInflater, binding.keyListContainer, true)
                keyBinding.keyIdView.text = keyId
                keyBinding.keyContentView.text = key
            }
            // Shows the group as a QR code, to be compared with the keys held elsewhere.
            binding.scanView.setOnClickListener {
                Utils.showAddressInfo(this@PublicKeyManageActivity, Gson().toJson(item))
            }
        }
    }
}
