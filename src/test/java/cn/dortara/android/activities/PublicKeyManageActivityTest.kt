package cn.dortara.android.activities

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.AppHost
import cn.dortara.android.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home menu's "Public keys" screen lists the review keys the server synced. */
@RunWith(RobolectricTestRunner::class)
class PublicKeyManageActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun homeMenuPubkeysListsTheStoredReviewKeys() {
        val home = Screens.openHome()
        val server = AppHost.server
        assertEquals("0000", server.awaitReply(server.operator.syncPubkey())!!.code)

        shadowOf(home).clickMenuItem(R.id.pubkeys)
        val screen = AppHost.showing() as PublicKeyManageActivity
        val list = Screens.views(screen.window.decorView, RecyclerView::class.java).single()
        // The adapter fills asynchronously, so the test waits for items before Screens.rows lays
        // the list out.
        AppHost.until { (list.adapter?.itemCount ?: 0) > 0 }
        val texts = Screens.rows(list).map { row -> Screens.views(row, TextView::class.java).map { it.text.toString() } }

        // one group per review step: its label, then the key's id and content
        val keys = server.operator.reviewKeys
        // Blank TextViews are dropped before comparing. For example, the second key expects
        // label_review_keys formatted with 2, then its id and public key.
        assertEquals(keys.mapIndexed { i, k -> listOf(screen.getString(R.string.label_review_keys, i + 1),
            screen.getString(R.string.label_key_id), k.id, screen.getString(R.string.label_key), k.publicKey) },
            texts.map { row -> row.filter { it.isNotEmpty() } })
    }
}
