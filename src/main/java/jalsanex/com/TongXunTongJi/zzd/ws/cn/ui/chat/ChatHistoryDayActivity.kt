/*
 * Lists the stored messages of one chat that fall on a single "yyyy-MM-dd" date. onCreate reads
 * the chat id and date, and parseDateRange turns the date into the start of that day and the start
 * of the next day in the default time zone. loadData queries that range on a background executor
 * and builds a map of sender id to name and avatar. On the UI thread it replaces items and passes
 * the map to the shared SearchMessageAdapter. A date that does not parse leaves the list empty.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.GroupMemberCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.AppDatabase
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors

class ChatHistoryDayActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_DATE = "date"
    }

    private lateinit var rvList: RecyclerView
    private lateinit var adapter: SearchMessageAdapter
    private val items = mutableListOf<LocalMessage>()

    private var chatId: Int = 0
    private var dateStr: String = ""
    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_history_day)

        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        dateStr = intent.getStringExtra(EXTRA_DATE) ?: ""

        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_name).text = dateStr

        rvList = findViewById(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)
        // The item-click lambda is empty, so tapping a row here does nothing.
        adapter = SearchMessageAdapter(items) { }
        rvList.adapter = adapter

        loadData()
    }

    private fun loadData() {
        // Returns before any query when the date string is empty or malformed.
        val range = parseDateRange(dateStr) ?: return

        executor.execute {
            val db = DatabaseManager.getDatabase(this)
            val msgs = db.messageDao().getMessagesByChatIdBetween(chatId, range.first, range.second)
            val cache = buildUserInfoMap(db, msgs)
            runOnUiThread {
                items.clear()
                items.addAll(msgs)
                // An empty keyword is passed because this list comes from a date, not a text
                // search.
                adapter.keyword = ""
                adapter.senderCache = cache
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Resolves each sender in priority order: a later phase only fills ids that an earlier phase
     * missed. Avatar URLs go through fixUrl and fall back to the raw value when it returns null.
     */
    private fun buildUserInfoMap(db: AppDatabase, messages: List<LocalMessage>): Map<Int, Pair<String?, String?>> {
        if (messages.isEmpty()) return emptyMap()
        val senderIds = messages.map { it.sendId }.distinct()

        val result = mutableMapOf<Int, Pair<String?, String?>>()

        // Phase 1: group member cache (takes priority)
        for (sid in senderIds) {
            val nickname = GroupMemberCache.getMemberDisplayName(chatId, sid)
            val avatar = GroupMemberCache.getMemberAvatarUrl(chatId, sid)
            // An entry is kept when either the nickname or the avatar is present, so the name in a
            // phase-1 pair can still be null.
            if (!nickname.isNullOrBlank() || !avatar.isNullOrBlank()) {
                result[sid] = Pair(nickname, UrlUtils.fixUrl(avatar) ?: avatar)
            }
        }

        // Phase 2: Local UserInfoCache (for IDs not found in the member cache)
        try {
            val cached = db.userInfoCacheDao().getUserInfos(senderIds)
            for (ui in cached) {
                if (!result.containsKey(ui.userId)) {
                    // Prefers the remark, then the name, then the generated "用户" plus the id, so
                    // phase 2 never stores a null name.
                    val remark = ui.remark?.takeIf { it.isNotBlank() }
                        ?: ui.name?.takeIf { it.isNotBlank() }
                        ?: "用户${ui.userId}"
                    result[ui.userId] = Pair(remark, UrlUtils.fixUrl(ui.avatarUrl) ?: ui.avatarUrl)
                }
            }

            // Phase 3: Current user's own info from UserManager
            val selfId = UserManager.userId
            // The current user is added even if they sent no message that day; selfId 0 is treated
            // as no signed-in user.
            if (selfId != 0 && !result.containsKey(selfId)) {
                val selfName = UserManager.name?.takeIf { it.isNotBlank() }
                val selfAvatar = UserManager.avatar
                result[selfId] = Pair(selfName, UrlUtils.fixUrl(selfAvatar) ?: selfAvatar)
            }
        } catch (_: Exception) {}

        return result
    }

    private fun parseDateRange(dateStr: String): Pair<Long, Long>? {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = sdf.parse(dateStr) ?: return null
            val cal = Calendar.getInstance()
            cal.time = date
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val start = cal.timeInMillis
            // Adding one calendar day rather than a fixed 24 hours keeps the end at the next
            // midnight on days that are 23 or 25 hours long.
            cal.add(Calendar.DAY_OF_MONTH, 1)
            val end = cal.timeInMillis
            Pair(start, end)
        } catch (_: Exception) {
            null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }
}
