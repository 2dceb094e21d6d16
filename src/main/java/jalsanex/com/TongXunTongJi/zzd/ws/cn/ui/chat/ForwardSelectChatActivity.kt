/*
 * Screen that lists chat sessions with a live name filter and a button that creates a new chat.
 * Sessions are read from ChatRepository into allSessions, which stays unfiltered; applyFilter
 * passes either that list or a subset of it to the adapter. Creating a chat opens
 * GroupMemberSelectActivity for a result; the returned user ids go to NetworkManager.createChat.
 * On success the screen finishes with RESULT_OK and the new chat id, and on error it shows a
 * toast. Both network callbacks are moved to the UI thread before they touch the screen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 选择聊天/创建聊天页面。
 */
class ForwardSelectChatActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which the created chat's id is placed in the result intent.
         */
        const val EXTRA_TARGET_CHAT_ID = "extra_target_chat_id"
        /**
         * Request code used to pick out the member-selection result in onActivityResult.
         */
        private const val REQUEST_CREATE_CHAT = 9001
    }

    private lateinit var adapter: ChatSessionAdapter
    private val chatList = mutableListOf<ChatSession>()
    /**
     * Unfiltered source for applyFilter; the adapter may show only a subset of it.
     */
    private var allSessions: List<ChatSession> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_select_chat)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_create_chat).setOnClickListener { openCreateChat() }

        val etSearch = findViewById<EditText>(R.id.et_search)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                applyFilter(s.toString())
            }
        })

        val rv = findViewById<RecyclerView>(R.id.rv_chats)
        rv.layoutManager = LinearLayoutManager(this)
        adapter = ChatSessionAdapter(DispatchLambda(6, this))
        rv.adapter = adapter

        reloadSessions()
    }

    /**
     * The query is trimmed, and a blank query restores the full list. Otherwise the match is a
     * case-sensitive substring test on name, so "  Team " matches "Team A" but not "team a".
     */
    fun applyFilter(query: String) {
        val q = query.trim()
        if (q.isEmpty()) {
            adapter.setSessions(allSessions)
            return
        }
        val filtered = allSessions.filter { it.name.contains(q) }
        adapter.setSessions(filtered)
    }

    /**
     * The cached sessions are shown first. The list is then read again after fullRefresh and
     * passed to the adapter a second time.
     */
    private fun reloadSessions() {
        chatList.clear()
        chatList.addAll(ChatRepository.getSessions())
        allSessions = chatList.toList()
        adapter.setSessions(allSessions)

        ChatRepository.fullRefresh(this)
        allSessions = ChatRepository.getSessions()
        adapter.setSessions(allSessions)
    }

    fun openCreateChat() {
        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent(this, GroupMemberSelectActivity::class.java).apply {
                putExtra("mode", 1)
            }, REQUEST_CREATE_CHAT
        )
    }

    /**
     * Finishing with RESULT_OK and the chat id passes the new chat back to whoever started this
     * screen.
     */
    fun onGroupCreated(data: CreateGroupData) {
        val intent = Intent().apply {
            putExtra(EXTRA_TARGET_CHAT_ID, data.chat_id)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    fun showCreateError(error: String) {
        ToastUtils.showText(this, "创建失败: $error")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results for other request codes are ignored.
        if (requestCode == REQUEST_CREATE_CHAT && resultCode == RESULT_OK) {
            // A missing or blank user_ids extra makes no network call.
            val userIds = data?.getStringExtra("user_ids") ?: ""
            if (userIds.isNotBlank()) {
                ToastUtils.showText(this, "正在创建聊天...")
                NetworkManager.createChat(
                    userIds,
                    object : NetworkManager.Callback<CreateGroupData> {
                        override fun onSuccess(data: CreateGroupData) {
                            // runOnUiThread ensures that finish and setResult run on the main
                            // thread, whatever thread the callback arrives on.
                            runOnUiThread { onGroupCreated(data) }
                        }
                        override fun onError(error: String) {
                            runOnUiThread { showCreateError(error) }
                        }
                    }
                )
            }
        }
    }
}
