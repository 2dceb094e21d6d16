/*
 * Searches locally stored messages across all chats as the user types, and lists the matching
 * messages with chat and sender details. Each text change, or an IME search action, hands
 * performSearch a job on a single background thread. That job queries the message DAO, drops
 * media-file messages, resolves chat info through buildChatInfoMap and sender names through
 * resolveSenderName, then posts the results to the UI thread. Results are applied only if the
 * search box still holds the same trimmed query, so a search that finishes late for an older query
 * is discarded. Three show methods switch between the idle, no-results and results views.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.GroupMemberCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db.AppDatabase
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.getTrimmedText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 聊天搜索页面 - 跨所有会话搜索消息
 */
class SearchChatListActivity : BaseActivity() {

    private lateinit var adapter: ConversationAdapter
    private lateinit var etSearch: EditText
    private lateinit var llEmpty: LinearLayout
    private lateinit var llNoResults: LinearLayout
    private lateinit var rvResults: RecyclerView

    /**
     * Shared with the adapter, which reads this same list, and is only cleared and refilled on the
     * UI thread.
     */
    private val results = mutableListOf<SearchResultItem>()
    /**
     * Runs searches one at a time in submission order. Every keystroke queues a search, and stale
     * ones still run, but their output is thrown away by the query check.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_chat_list)
        initView()
    }

    // ================= 会话信息构建 =================

    private fun buildChatInfoMap(chatIds: List<Int>): Map<Int, ChatInfo> {
        // Runs on the executor thread. For each chat it tries a known session first, then cached
        // group members (type 2, up to 9 distinct avatars), then infers the other party from local
        // messages (type 1). The whole loop shares one try block, so an exception leaves the map
        // partial, and performSearch falls back to type 1 and "聊天" for any chat it lacks.
        val map = mutableMapOf<Int, ChatInfo>()
        try {
            val sessionMap = ChatRepository.getSessions().associateBy { it.chatId }
            val appDb = AppDatabase.getDatabase(this)
            val dbManager = DatabaseManager.getDatabase(this)

            for (cid in chatIds) {
                val session = sessionMap[cid]
                if (session != null) {
                    // Each session avatar goes through fixUrl and keeps the raw value when fixUrl
                    // returns null, and blank entries are dropped. The first usable one becomes
                    // the main avatar, or else the fixed avatarUrl.
                    val rawList = session.avatar?.mapNotNull { raw ->
                        val full = UrlUtils.fixUrl(raw) ?: raw
                        full.trim().takeIf { it.isNotBlank() }
                    }
                    val first = rawList?.firstOrNull()
                        ?: (session.avatarUrl?.let { UrlUtils.fixUrl(it) })
                    map[cid] = ChatInfo(cid, session.type, session.name, first, rawList)
                } else {
                    val members = GroupMemberCache.getGroupMembers(cid)
                    if (!members.isNullOrEmpty()) {
                        val list = members.mapNotNull { member ->
                            val full = UrlUtils.fixUrl(member.avatar_url) ?: member.avatar_url
                            full?.trim()?.takeIf { it.isNotBlank() }
                        }.distinct().take(9)
                        map[cid] = ChatInfo(cid, 2, "群聊", list.firstOrNull(), list)
                    } else {
                        // Only the first five messages the DAO returns are inspected for a
                        // counterpart.
                        val messages = dbManager.messageDao().getMessagesByChatId(cid).take(5)
                        val selfId = UserManager.userId
                        val candidates = messages.mapNotNull { msg ->
                            when {
                                // Prefers the sender, then the receiver, whichever is neither self
                                // nor non-positive. For example, with self 10, sendId 10 and
                                // receiverId 42, the result is 42.
                                msg.sendId != selfId && msg.sendId > 0 -> msg.sendId
                                msg.receiverId != selfId && msg.receiverId > 0 -> msg.receiverId
                                else -> null
                            }
                        }
                        val other = candidates.firstOrNull()
                        if (other != null) {
                            val friend = appDb.friendDao().getFriendByUid(other)
                            // Remark beats nickname. A uid of 42 with no friend row yields "用户42".
                            val name = friend?.remark?.takeIf { it.isNotBlank() }
                                ?: friend?.nickname?.takeIf { it.isNotBlank() }
                                ?: "用户$other"
                            val avatar = UrlUtils.fixUrl(friend?.avatar)
                            map[cid] = ChatInfo(cid, 1, name, avatar, avatar?.let { listOf(it) })
                        } else {
                            // No counterpart was found in the sampled messages, so a generic name
                            // is used with no avatar.
                            map[cid] = ChatInfo(cid, 1, "聊天", null, null)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e("SearchChatList", "buildChatInfoMap failed", e)
        }
        return map
    }

    // ================= 初始化 =================

    private fun initView() {
        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        etSearch = findViewById(R.id.et_search)
        llEmpty = findViewById(R.id.searchEmptyView)
        llNoResults = findViewById(R.id.llNoResults)
        rvResults = findViewById(R.id.rvSearchResults)

        // The adapter holds the same results list, so refilling it and calling
        // notifyDataSetChanged updates the rows.
        adapter = ConversationAdapter(results, DispatchLambda(16, this))
        rvResults.layoutManager = LinearLayoutManager(this)
        rvResults.adapter = adapter

        etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // A query that is empty after trimming, including whitespace only, shows the idle
                // view without searching.
                val query = s?.toString()?.trim().orEmpty()
                if (query.isEmpty()) showEmptyState() else performSearch(query)
            }
        })

        etSearch.setOnEditorActionListener(EditorActionDispatcher(this, 1))

        etSearch.requestFocus()
    }

    // ================= 搜索逻辑 =================

    fun onSearchAction(actionId: Int): Boolean =
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                // Returns true for the search action even when the query is empty, so the event
                // counts as handled. Any other action returns false and gets default handling.
                val query = etSearch.getTrimmedText()
                if (query.isNotEmpty()) performSearch(query)
                true
            } else false

    fun performSearch(query: String) {
        executor.execute {
            try {
                val dbManager = DatabaseManager.getDatabase(this)
                val dao = dbManager.messageDao()
                // The query is wrapped as a LIKE pattern. Up to 200 rows are fetched, type-2
                // messages whose path or file name ends in a media extension are removed, and at
                // most 100 are kept.
                val messages = dao.searchAllMessages("%$query%", limit = 200)
                    .filterNot { msg ->
                        msg.msgType == 2 && isMediaFile(msg.mediaPath, msg.fileName)
                    }
                    .take(100)

                if (messages.isEmpty()) {
                    runOnUiThread {
                        // Shows no results only if the box still holds this query, so a newer
                        // search's view is not overwritten.
                        if (etSearch.getTrimmedText() == query) showNoResultsState()
                    }
                    return@execute
                }

                // Deduplicated so each chat is resolved only once, however many of its messages
                // matched.
                val chatIds = messages.map { it.chatId }.distinct()
                val chatInfoMap = buildChatInfoMap(chatIds)

                val searchResults = messages.map { msg ->
                    val info = chatInfoMap[msg.chatId]
                    // Chats missing from the map are treated as type 1, so group-member name
                    // lookup is skipped for them.
                    val chatType = info?.type ?: 1
                    SearchResultItem(
                        messageId = msg.id,
                        chatId = msg.chatId,
                        chatType = chatType,
                        chatName = info?.name ?: "聊天",
                        chatAvatar = info?.avatar,
                        chatAvatarList = info?.avatarList,
                        content = msg.content ?: "",
                        senderId = msg.sendId,
                        senderName = resolveSenderName(msg, chatType) ,
                        time = msg.createdAt,
                        msgType = msg.msgType,
                        fileName = msg.fileName,
                        mediaPath = msg.mediaPath
                    )
                }

                runOnUiThread {
                    // Drops results for a query the user has since changed.
                    if (etSearch.getTrimmedText() != query) return@runOnUiThread
                    results.clear()
                    results.addAll(searchResults)
                    // This stores the keyword of the results now shown, which the rows highlight,
                    // not whatever is in the search box.
                    adapter.searchKeyword = query
                    adapter.notifyDataSetChanged()
                    showResultsState()
                }
            } catch (e: Exception) {
                // Any failure in the query or mapping ends in the no-results view, again guarded
                // by the same query check.
                AppLogger.e("SearchChatList", "Search failed", e)
                runOnUiThread { if (etSearch.getTrimmedText() == query) showNoResultsState() }
            }
        }
    }

    private fun isMediaFile(mediaPath: String?, fileName: String?): Boolean {
        // Lowercases with the default locale and strips any query string or fragment first, so
        // "a.JPG?t=1" becomes "a.jpg" and matches ".jpg".
        val path = mediaPath?.lowercase(Locale.getDefault())?.substringBefore('?')?.substringBefore('#').orEmpty()
        val name = fileName?.lowercase(Locale.getDefault()).orEmpty()
        val mediaExtensions = listOf(
            ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic",
            ".mp4", ".mov", ".avi", ".mkv", ".3gp",
            ".m4a", ".mp3", ".aac", ".amr", ".wav", ".ogg"
        )
        // A match on either the path or the file name is enough.
        return mediaExtensions.any { ext -> path.endsWith(ext) || name.endsWith(ext) }
    }

    private fun resolveSenderName(msg: LocalMessage, chatType: Int): String {
        // The user's own messages show their own name, or "我" when it is blank or missing.
        if (msg.sendId == UserManager.userId) {
            return UserManager.name?.takeIf { it.isNotBlank() } ?: "我"
        }
        // In group chats a non-blank group display name wins over friend data.
        if (chatType == 2) {
            GroupMemberCache.getMemberDisplayName(msg.chatId, msg.sendId)
                ?.takeIf { it.isNotBlank() }
                ?.let { return it }
        }
        // Fallback order is friend remark, friend nickname, the name stored on the message, then
        // "用户<id>". A database error skips straight to the last two.
        return try {
            val friend = AppDatabase.getDatabase(this).friendDao().getFriendByUid(msg.sendId)
            friend?.remark?.takeIf { it.isNotBlank() }
                ?: friend?.nickname?.takeIf { it.isNotBlank() }
                ?: msg.sendUserName
                ?: "用户${msg.sendId}"
        } catch (_: Exception) {
            msg.sendUserName ?: "用户${msg.sendId}"
        }
    }

    // ================= 页面状态 =================

    fun showEmptyState() {
        // Each state method makes exactly one of the three views visible.
        llEmpty.visibility = View.VISIBLE
        llNoResults.visibility = View.GONE
        rvResults.visibility = View.GONE
    }

    fun showNoResultsState() {
        llEmpty.visibility = View.GONE
        llNoResults.visibility = View.VISIBLE
        rvResults.visibility = View.GONE
    }

    private fun showResultsState() {
        llEmpty.visibility = View.GONE
        llNoResults.visibility = View.GONE
        rvResults.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown rejects new searches but lets already queued ones run to completion.
        executor.shutdown()
    }
}
