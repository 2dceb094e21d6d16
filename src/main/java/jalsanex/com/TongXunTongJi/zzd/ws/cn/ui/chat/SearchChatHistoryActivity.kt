/*
 * Searches one chat's message history by keyword and lists the matches. The screen switches
 * between a category panel and the result list as the search box empties or fills. Each text
 * change or search-key press queues a query on a single background thread. That query also
 * resolves sender names and avatars from up to four sources, then hands the messages and that map
 * to the adapter on the UI thread. The date, media and file categories open other screens, and a
 * date returned from the date screen is stored on ChatRoomActivity before this screen closes.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.AppDatabase
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SearchChatHistoryActivity : BaseActivity() {

    companion object {
        /**
         * The chat id and type travel under these keys. When an extra is missing, onCreate falls
         * back to 0 for the id and 1 for the type.
         */
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_CHAT_TYPE = "chat_type"
        const val EXTRA_SELECTED_DATE = "selected_date"
        const val RESULT_DATE_SELECTED = 1002
        /**
         * Request code that onActivityResult checks to recognise the result coming back from the
         * date screen.
         */
        private const val REQUEST_DATE_PICKER = 3001
        
        // static flag to request closing the activity from anywhere
        @Volatile
        var shouldFinish = false

        /**
         * Packs chatId and chatType under the private extra keys, so onCreate reads them back with
         * the same names.
         */
        fun start(context: android.content.Context, chatId: Int, chatType: Int) {
            val intent = android.content.Intent(context, SearchChatHistoryActivity::class.java)
            intent.putExtra(EXTRA_CHAT_ID, chatId)
            intent.putExtra(EXTRA_CHAT_TYPE, chatType)
            context.startActivity(intent)
        }
    }

    /**
     * Both fields are filled in onCreate before initView. buildUserInfoMap treats chatType 2 as a
     * group chat and 1 as a single chat.
     */
    var chatId: Int = 0
    var chatType: Int = 1
    private lateinit var etSearch: EditText
    lateinit var llCategories: LinearLayout
    lateinit var rvResults: RecyclerView
    private lateinit var adapter: SearchMessageAdapter
    /**
     * This is the list the adapter reads. It is only changed on the UI thread: it is cleared in
     * afterTextChanged and replaced inside the runOnUiThread block of performSearch.
     */
    private val results = mutableListOf<LocalMessage>()

    /**
     * One worker thread, so searches run one at a time in the order they were queued, and the last
     * queued keyword's results are posted last.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_chat_history)
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, 1)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown refuses new tasks but lets searches that are already queued run to the end.
        executor.shutdown()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.d("A1a1", "SearchChatHistoryActivity onResume: shouldFinish=" + shouldFinish)
        // Close ourselves if another part of the app requested it via shouldFinish
        if (shouldFinish) {
            // The flag is reset before finishing, so it closes only this one resume and does not
            // carry over to a later instance.
            shouldFinish = false
            AppLogger.d("A1a1", "SearchChatHistoryActivity finishing...")
            finish()
        }
    }

    private fun initView() {
        findViewById<View>(R.id.iv_close).setOnClickListener(SearchChatHistoryClickListener(this, 0))
        findViewById<View>(R.id.iv_back).setOnClickListener(SearchChatHistoryClickListener(this, 1))

        etSearch = findViewById(R.id.et_search_keyword)
        llCategories = findViewById(R.id.ll_categories)
        rvResults = findViewById(R.id.rv_search_results)

        // The adapter keeps a reference to results instead of a copy, so later clear/addAll calls
        // show up after a notify. A tapped row opens the chat scrolled to that message.
        adapter = SearchMessageAdapter(results, DispatchLambda(15, this))
        rvResults.layoutManager = LinearLayoutManager(this)
        rvResults.adapter = adapter

        // 监听输入：输入非空时隐藏分类区并显示结果区（结果由搜索逻辑填充）
        etSearch.addTextChangedListener(object : android.text.TextWatcher{
            override fun afterTextChanged(s: android.text.Editable?) {
                val text = s?.toString() ?: ""
                // Whitespace-only input counts as empty. For example, "  " brings the categories
                // back and empties the list.
                if (text.trim().isNotEmpty()) {
                    llCategories.visibility = android.view.View.GONE
                    rvResults.visibility = android.view.View.VISIBLE
                    // Every edit queues its own search. Typing "abc" queues three queries, for
                    // "a", "ab" and "abc", which run in that order.
                    performSearch(text.trim())
                } else {
                    llCategories.visibility = android.view.View.VISIBLE
                    rvResults.visibility = android.view.View.GONE
                    results.clear()
                    adapter.notifyDataSetChanged()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The keyboard's search key is routed to onSearchAction.
        etSearch.setOnEditorActionListener(EditorActionDispatcher(this, 0))

        // Category clicks: open respective activities
        findViewById<View>(R.id.ll_category_date).setOnClickListener(SearchChatHistoryClickListener(this, 2))
        findViewById<View>(R.id.ll_category_media).setOnClickListener(SearchChatHistoryClickListener(this, 3))
        findViewById<View>(R.id.ll_category_file).setOnClickListener(SearchChatHistoryClickListener(this, 4))
    }

    fun openDateCategory() {
        // 打开日期选择页面
        val intent = android.content.Intent(this, ChatHistoryDateActivity::class.java)
        // The literal "chat_type" has the same value as EXTRA_CHAT_TYPE, so the date screen
        // receives both the id and the type.
        intent.putExtra(EXTRA_CHAT_ID, chatId)  // 传递 chatId
        intent.putExtra("chat_type", chatType)  // 传递 chatType
        // The chosen date comes back through onActivityResult under REQUEST_DATE_PICKER.
        startActivityForResult(intent, REQUEST_DATE_PICKER)
    }

    fun openMediaCategory() {
        // open media activity
        val intent = android.content.Intent(this, ChatHistoryMediaActivity::class.java)
        // The media and file screens receive only chatId, not chatType.
        intent.putExtra(EXTRA_CHAT_ID, chatId)  // 传递 chatId
        startActivity(intent)
    }

    fun openFileCategory() {
        // open file activity
        val intent = android.content.Intent(this, ChatHistoryFileActivity::class.java)
        intent.putExtra(EXTRA_CHAT_ID, chatId)  // 传递 chatId
        startActivity(intent)
    }

    /**
     * Builds a map from sender id to a pair of display name and avatar. Sources are tried in
     * order: group member cache, friends table, user info cache, then the current user. Each later
     * source checks containsKey, so the first source that supplies a sender wins. For example, a
     * friend found in step 2 is not overwritten by its user_info_cache row in step 3.
     */
    private fun buildUserInfoMap(db: AppDatabase, messages: List<LocalMessage>): Map<Int, Pair<String?, String?>> {
        if (messages.isEmpty()) return emptyMap()
        val senderCache = mutableMapOf<Int, Pair<String?, String?>>()
        // Duplicate ids are dropped so each sender is looked up once, even if they sent many
        // matching messages.
        val senderIds = messages.map { it.sendId }.distinct()

        // 1. 如果是群聊，直接从内存缓存获取（群成员关系更新时会自动更新）
        if (chatType == 2) {
            senderIds.forEach { senderId ->
                val name = jalsanex.com.TongXunTongJi.zzd.ws.cn.data.GroupMemberCache.getMemberDisplayName(chatId, senderId)
                val avatar = jalsanex.com.TongXunTongJi.zzd.ws.cn.data.GroupMemberCache.getMemberAvatarUrl(chatId, senderId)
                
                // A group entry is kept when either the name or the avatar is present, so the name
                // can still be null here.
                if (!name.isNullOrBlank() || !avatar.isNullOrBlank()) {
                    // If fixUrl returns null, the raw avatar value is used instead.
                    val processedAvatar = jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils.fixUrl(avatar) ?: avatar
                    senderCache[senderId] = Pair(name, processedAvatar)
                }
            }
        }

        // 2. 对于单聊，先从 AppDatabase 的 friends 表读取（如果已缓存）
        if (chatType == 1) {
            // An error while reading the friends table is only logged, so steps 3 and 4 still run.
            try {
                val appDb = jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db.AppDatabase.getDatabase(this)
                senderIds.forEach { sid ->
                    if (!senderCache.containsKey(sid)) {
                        val friend = appDb.friendDao().getFriendByUid(sid)
                        if (friend != null) {
                            // 优先使用好友备注，否则使用昵称
                            var name = friend.remark
                            if (name.isNullOrBlank()) name = friend.nickname
                            // The name falls back from remark to nickname to "用户" plus the id.
                            // With a blank remark and nickname "Ann", the result is "Ann".
                            if (name.isNullOrBlank()) name = "用户$sid"
                            
                            // 处理相对路径头像
                            val processedAvatar = jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils.fixUrl(friend.avatar) ?: friend.avatar
                            AppLogger.d("A1a1", "buildUserInfoMap from friends: uid=$sid, avatar=$processedAvatar")
                            senderCache[sid] = Pair(name, processedAvatar)
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("A1a1", "buildUserInfoMap friends error: ${e.message}")
            }
        }

        // Any exception from step 3 or step 4 is swallowed, and the map is returned with whatever
        // was collected up to that point.
        try {
            // 3. 从 user_info_cache 中补充缓存（如果有）
            val dbCache = db.userInfoCacheDao().getUserInfos(senderIds.toList())
            dbCache.forEach { ui ->
                if (!senderCache.containsKey(ui.userId)) {
                    var name = ui.remark
                    if (name.isNullOrBlank()) name = ui.name
                    if (name.isNullOrBlank()) name = "用户${ui.userId}"
                    val processedAvatar = jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils.fixUrl(ui.avatarUrl) ?: ui.avatarUrl
                    senderCache[ui.userId] = Pair(name, processedAvatar)
                }
            }

            // 4. 自身信息
            val selfId = jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager.userId
            // A selfId of 0 means there is no current user, so this step is skipped. The user's
            // own name becomes null when it is blank.
            if (selfId != 0 && !senderCache.containsKey(selfId)) {
                val selfName = jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager.name.takeIf { !it.isNullOrBlank() }
                val selfAvatar = jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils.fixUrl(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager.avatar) ?: jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager.avatar
                senderCache[selfId] = Pair(selfName, selfAvatar)
            }

        } catch (e: Exception) {
            // ignore and continue
        }
        return senderCache
    }

    /**
     * Returns true, consuming the event, only for the search action; other editor actions are
     * passed on. Blank text is consumed without running a search.
     */
    fun onSearchAction(actionId: Int): Boolean =
            // Search button pressed
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                val text = etSearch.text.toString().trim()
                if (text.isNotEmpty()) performSearch(text)
                true
            } else false

    /**
     * The database query and the sender lookup both run on the executor, off the main thread. The
     * keyword is wrapped in % on both sides, so "hi" is passed as "%hi%".
     */
    fun performSearch(keyword: String) {
        executor.execute {
            val db = DatabaseManager.getDatabase(this)
            val messages = db.messageDao().searchMessages(chatId, "%${keyword}%")
            // Build sender display names and avatars mapping if possible
            val senderCache = buildUserInfoMap(db, messages)

            // The list, keyword and sender map are all swapped on the UI thread right before the
            // notify, so the adapter redraws with a matching set.
            runOnUiThread {
                results.clear()
                results.addAll(messages)
                // pass senderCache to adapter for UI rendering
                adapter.keyword = keyword
                adapter.senderCache = senderCache
                adapter.notifyDataSetChanged()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.d("A1a1", "SearchChatHistoryActivity onActivityResult: requestCode=$requestCode, resultCode=$resultCode")
        // Only the date screen's result with code 1001 is acted on; any other code is ignored.
        if (requestCode == REQUEST_DATE_PICKER && resultCode == 1001) {
            val selectedDate = data?.getStringExtra(EXTRA_SELECTED_DATE)
            AppLogger.d("A1a1", "SearchChatHistoryActivity received date=$selectedDate, chatId=$chatId")
            if (!selectedDate.isNullOrBlank()) {
                // Request ChatRoomActivity to scroll to this date and finish search activity
                AppLogger.d("A1a1", "SearchChatHistoryActivity setting pendingScrollToDate and finish()")
                // Stores the chat id together with the date so ChatRoomActivity can pick them up.
                // This screen then closes; a blank date leaves it open.
                ChatRoomActivity.pendingScrollToDate = Pair(chatId, selectedDate)
                finish()
            }
        }
    }
}
