/*
 * Shows the complaint types the server returns for one chat and hands the chosen type to
 * ComplaintFormActivity. start() packs the chat id and contact name as extras, and onCreate reads
 * them back. onCreate then builds the list and requests the types through NetworkManager. Both
 * network outcomes are wrapped in a DispatchRunnable and passed to runOnUiThread before they reach
 * the screen. complaintTypes is the list that onTypeClicked indexes into, so it must stay in the
 * order the adapter shows.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ComplaintType
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * Lists the complaint types the server offers for a chat. Picking one opens the complaint form,
 * and this screen closes once the form reports a successful submit.
 */
class ComplaintActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_CONTACT_NAME = "contact_name"
        private const val REQUEST_COMPLAINT_FORM = 1001

        /**
         * Callers that have no contact name pass null. The form screen then receives a null
         * chat_name.
         */
        fun start(context: Context, chatId: Int, contactName: String?) {
            val intent = Intent(context, ComplaintActivity::class.java)
            intent.putExtra(EXTRA_CHAT_ID, chatId)
            intent.putExtra(EXTRA_CONTACT_NAME, contactName)
            context.startActivity(intent)
        }
    }

    /**
     * Stays 0 when the extra is missing. onCreate still requests types with that 0.
     */
    private var chatId = 0
    private var contactName: String? = null
    /**
     * Public and mutable. showComplaintTypes replaces its contents in place rather than assigning
     * a new list, so any holder of this reference sees the update.
     */
    val complaintTypes = mutableListOf<ComplaintType>()
    private lateinit var adapter: ComplaintTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint)
        applySystemBarInsets(findViewById(R.id.root))
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        contactName = intent.getStringExtra(EXTRA_CONTACT_NAME)

        findViewById<TextView>(R.id.tv_title).text = "投诉"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val rvTypes = findViewById<RecyclerView>(R.id.rv_complaint_types)
        rvTypes.layoutManager = LinearLayoutManager(this)
        adapter = ComplaintTypeAdapter(this)
        rvTypes.adapter = adapter

        loadComplaintTypes()
    }

    private fun loadComplaintTypes() {
        // Each callback only wraps its result in a DispatchRunnable for runOnUiThread. That call
        // runs the runnable at once if it is already on the UI thread, and otherwise posts it
        // there.
        NetworkManager.getComplaintTypes(chatId, object : NetworkManager.Callback<List<ComplaintType>> {
            override fun onSuccess(data: List<ComplaintType>) {
                runOnUiThread(DispatchRunnable(7, this@ComplaintActivity, data))
            }

            override fun onError(error: String) {
                runOnUiThread(DispatchRunnable(8, this@ComplaintActivity, error))
            }
        })
    }

    /**
     * Clears the list before adding the new types, so a second load replaces the first one instead
     * of appending to it. An empty result leaves the screen with no rows.
     */
    fun showComplaintTypes(types: List<ComplaintType>) {
        complaintTypes.clear()
        complaintTypes.addAll(types)
        adapter.notifyDataSetChanged()
    }

    fun showLoadMessage(message: String) {
        ToastUtils.showText(this, message)
    }

    /**
     * A position outside the current list, such as a tap that arrives after a reload has shrunk
     * it, returns without opening anything.
     */
    fun onTypeClicked(position: Int) {
        val type = complaintTypes.getOrNull(position) ?: return
        val intent = Intent(this, ComplaintFormActivity::class.java)
        // The form reads the contact name under the key "chat_name", which differs from this
        // screen's own "contact_name" extra.
        intent.putExtra("chat_id", chatId)
        intent.putExtra("chat_name", contactName)
        intent.putExtra("type_id", type.id)
        intent.putExtra("type_title", type.title)
        intent.putExtra("type_input", type.input)
        startActivityForResult(intent, REQUEST_COMPLAINT_FORM)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the form request closes this screen. A cancelled form leaves the
        // list open so that another type can be picked.
        if (requestCode == REQUEST_COMPLAINT_FORM && resultCode == Activity.RESULT_OK) finish()
    }
}
