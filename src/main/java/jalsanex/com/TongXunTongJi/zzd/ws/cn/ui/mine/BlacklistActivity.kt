/*
 * Lists the user's blacklist and lets entries be removed. onCreate wires the RecyclerView to a
 * BlacklistAdapter over the activity's own blacklist list, and loadBlacklist then fetches the
 * entries from NetworkManager and passes their user IDs to BlacklistStore. A removal calls
 * blockFriend with false, and on success it updates BlacklistStore, the list and the empty
 * placeholder. Failures go through BlacklistTask on the UI thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.BlacklistAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.BlacklistStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class BlacklistActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var adapter: BlacklistAdapter
    /**
     * The same list instance is given to the adapter; each change to it here is followed by
     * notifyDataSetChanged or adapter.removeItem.
     */
    private val blacklist = mutableListOf<BlacklistItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blacklist)

        initViews()
        loadBlacklist()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = ""

        recyclerView = findViewById(R.id.rvBlacklist)
        emptyView = findViewById(R.id.emptyView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The first callback asks for confirmation before removing; the second removes at once
        // with no dialog and returns true.
        adapter = BlacklistAdapter(blacklist, { item ->
            showRemoveDialog(item, blacklist.indexOf(item))
        }, { item, position -> removeFromBlacklist(item, position); true })
        recyclerView.adapter = adapter
    }

    private fun loadBlacklist() {
        NetworkManager.getBlacklist(object : NetworkManager.Callback<List<BlacklistItem>> {
            override fun onSuccess(data: List<BlacklistItem>) {
                runOnUiThread {
                    blacklist.clear()
                    blacklist.addAll(data)
                    adapter.notifyDataSetChanged()
                    updateEmptyView()
                    // BlacklistStore gets the user IDs of the fetched list in the server's order,
                    // after the list and views have been updated.
                    BlacklistStore.replaceAll(this@BlacklistActivity, data.map { it.userId })
                }
            }

            override fun onError(message: String) {
                runOnUiThread(BlacklistTask(this@BlacklistActivity, message, 0))
            }
        })
    }

    fun onLoadError(message: String) {
        ToastUtils.showText(this, "" + message)
        // The placeholder is refreshed after a failed load, so a still-empty list shows the empty
        // view instead of a blank RecyclerView.
        updateEmptyView()
    }

    internal fun removeFromBlacklist(item: BlacklistItem, position: Int) {
        NetworkManager.blockFriend(item.userId, false, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    ToastUtils.showSuccess(this@BlacklistActivity, "\u5df2\u79fb\u51fa\u9ed1\u540d\u5355")
                    BlacklistStore.setBlocked(this@BlacklistActivity, item.userId, false)
                    // The index is looked up again rather than taken from the position captured at
                    // click time, since earlier removals may have shifted it; -1 means the item is
                    // already gone, so nothing is removed.
                    val index = blacklist.indexOf(item)
                    if (index >= 0) adapter.removeItem(index)
                    updateEmptyView()
                }
            }

            override fun onError(message: String) {
                runOnUiThread(BlacklistTask(this@BlacklistActivity, message, 1))
            }
        })
    }

    fun onRemoveError(message: String) {
        ToastUtils.showText(this, "" + message)
    }

    internal fun showRemoveDialog(item: BlacklistItem, position: Int) {
        val name = item.name.ifEmpty { "" }
        // The dialog key includes the userId, so dialogs for different users get different keys;
        // confirming runs removeFromBlacklist with the same item.
        SkyDialogs.showIosConfirm(
            this,
            "",
            "" + name + " \u79fb\u51fa\u9ed1\u540d\u5355\u5417\uff1f",
            "",
            "",
            R.color.color_9b59b6,
            key = "remove_blacklist_" + item.userId
        ) {
            removeFromBlacklist(item, position)
        }
    }

    private fun updateEmptyView() {
        // After this runs, exactly one of the list and the empty view is visible.
        if (blacklist.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }
}
