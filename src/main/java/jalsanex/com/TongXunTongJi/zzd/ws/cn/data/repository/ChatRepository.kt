/*
 * Keeps one ordered in-memory list of chat sessions that every subscriber shares, and updates it
 * from two sources: a full network fetch and local message events. fullRefresh asks NetworkManager
 * for the list. On success, FullRefreshCallback fills in names and avatars from the local user
 * cache on a new thread, sorts the result, swaps it in and calls onSessionsChanged on every
 * listener. Local events (incoming message, sent message, mark as read) replace one entry, may
 * move it to just behind the pinned sessions, and send onSessionUpdated. Most mutators lock on the
 * object itself, while the refresh timestamp has its own lock.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository

import android.content.Context
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 聊天数据统一仓库（单例）
 *
 * 设计原则：
 * 1. 所有列表使用同一份数据
 * 2. 数据变更通过 Listener 通知所有订阅者
 */
object ChatRepository {
    private const val TAG = "ChatRepository"

    /** 当前会话列表（线程安全，支持原地修改） */
    private val sessions = CopyOnWriteArrayList<ChatSession>()

    /** 上次同步时间 */
    private var lastSyncTime: Long = 0L

    /** 最小全量刷新间隔(ms) */
    private const val MIN_FULL_REFRESH_INTERVAL = 200L

    /** 全量刷新锁，保护 lastFullRefreshTime 的读写原子性 */
    private val refreshLock = Any()

    /** 上次全量刷新时间 */
    @Volatile
    private var lastFullRefreshTime: Long = 0L

    /** 上次新会话全量刷新时间（防抖，避免批量消息重复刷新） */
    private var lastNewSessionRefreshAt: Long = 0L

    /** 数据变更监听器 */
    interface OnSessionsChangeListener {
        /** 全量刷新完成 */
        fun onSessionsChanged(sessions: List<ChatSession>)

        /** 单个会话更新（原地修改） */
        fun onSessionUpdated(chatId: Int, session: ChatSession)
    }

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener that adds or removes listeners
     * while being notified does not disturb the loop in progress.
     */
    private val listeners = CopyOnWriteArrayList<OnSessionsChangeListener>()

    /**
     * 添加监听器
     */
    fun addListener(listener: OnSessionsChangeListener) {
        listeners.add(listener)
        // 如果已有数据，立即通知
        if (sessions.isNotEmpty()) {
            // toList hands the listener its own list, so changes it makes do not reach the
            // repository's list.
            listener.onSessionsChanged(sessions.toList())
        }
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: OnSessionsChangeListener) {
        listeners.remove(listener)
    }

    /**
     * 全量刷新（首次加载、用户操作后）
     */
    fun fullRefresh(context: Context, callback: ((Boolean) -> Unit)? = null) {
        // 防抖：间隔过短的重复调用直接跳过
        val now = System.currentTimeMillis()
        // The check and the update happen under one lock, so only the first of two
        // near-simultaneous callers proceeds. With calls at t=1000 and t=1150, the second sees 150
        // < 200, gets callback(false) and returns. now is read before the lock, so a caller that
        // waited on the lock is judged by its earlier time.
        synchronized(refreshLock) {
            if (now - lastFullRefreshTime < MIN_FULL_REFRESH_INTERVAL) {
                AppLogger.d(TAG, "====== fullRefresh() 防抖跳过，距上次仅${now - lastFullRefreshTime}ms ======")
                callback?.invoke(false)
                return
            }
            // The timestamp is set before the request is sent, so the 200 ms window counts from
            // the start. A request that then fails still blocks retries for that window.
            lastFullRefreshTime = now
        }
        AppLogger.d(TAG, "====== fullRefresh() 开始 ======")
        // Returns at once; the result and the callback arrive later through FullRefreshCallback.
        NetworkManager.getChatSessions(FullRefreshCallback(context, callback))
    }

    /**
     * 增量同步（下拉刷新、tab切换）
     */
    fun incrementalSync(context: Context, callback: ((Boolean) -> Unit)? = null) {
        // Both paths end in fullRefresh, so this call gets the same 200 ms debounce and
        // asynchronous callback.
        if (lastSyncTime == 0L) {
            fullRefresh(context, callback)
            return
        }

        fullRefresh(context, callback)
    }

    /**
     * 更新单个会话的未读数（原地操作）
     */
    @Synchronized
    fun markAsRead(chatId: Int) {
        // indexOfFirst gives -1 for an unknown chatId, so nothing changes and no listener is
        // called.
        val index = sessions.indexOfFirst { it.chatId == chatId }
        if (index >= 0) {
            val session = sessions[index]
            if (session.unreadNum > 0) {
                // The list slot receives a new object, so ChatSession objects already handed to
                // listeners keep their old values.
                val updated = session.copy(unreadNum = 0)
                sessions[index] = updated
                notifySessionUpdated(chatId, updated)
            }
        }
    }

    /**
     * 收到新消息时，立即更新对话列表。
     *
     * 执行顺序：
     * 1. 在 sessions 中查找对应聊天室
     * 2. 更新 lastMessage + unreadNum + time
     * 3. 移动到置顶会话之后的第一位（置顶会话移到最前）
     * 4. 通过 notifySessionUpdated 通知监听器
     * 未找到会话时触发一次全量刷新（3 秒防抖）。
     *
     * @param chatId 聊天室 ID
     * @param lastMessage 原始消息内容
     * @param msgType 消息类型
     * @param unreadIncrement 未读数增量
     */
    @Synchronized
    fun onNewMessage(
        context: Context? = null,
        chatId: Int,
        lastMessage: String,
        msgType: Int = 1,
        unreadIncrement: Int = 1,
        time: String? = null
    ) {
        val index = sessions.indexOfFirst { it.chatId == chatId }

        if (index >= 0) {
            // 已有会话：更新并移动到置顶后的第一位
            val old = sessions[index]
            // Types that appear in formatMessageContent's table become fixed labels; other types
            // keep the text with any OSS prefix stripped.
            val filteredMsg = formatMessageContent(msgType, lastMessage)
            // The increment is added without clamping. time falls back to the current local time
            // when the caller passes none.
            val updated = old.copy(
                lastMessage = filteredMsg,
                unreadNum = old.unreadNum + unreadIncrement,
                time = time ?: getCurrentTimeString()
            )
            // The entry is removed before the insert position is computed, so its own old slot is
            // not counted.
            sessions.removeAt(index)
            // 非置顶消息不能插到置顶消息前面
            val insertIndex = if (updated.isTop == 1) 0 else {
                // With [P1(top), P2(top), A, B], a message for A removes it, giving [P1, P2, B].
                // The first non-pinned index is 2, so the result is [P1, P2, A, B]. If every
                // remaining session is pinned, indexOfFirst gives -1, takeIf turns that into null,
                // and the entry is appended at the end.
                sessions.indexOfFirst { it.isTop != 1 }.takeIf { it >= 0 } ?: sessions.size
            }
            sessions.add(insertIndex, updated)
            notifySessionUpdated(chatId, updated)
        } else {
            // 新会话：需要调用 API 获取完整信息（含 type、name、avatar 等）
            AppLogger.d(TAG, "New chat session detected, chatId=$chatId")
            // The application context is passed on, so the background refresh does not hold the
            // caller's context.
            val appCtx = context?.applicationContext
            // Without a context, a message for an unknown chat is dropped and no refresh happens.
            if (appCtx != null) {
                // 防抖：批量消息到达时，只触发一次全量刷新（而非每条消息都各自触发）
                val now = System.currentTimeMillis()
                // Messages at 10000, 11000 and 13500 ms trigger refreshes only at 10000 and 13500
                // (3500 > 3000). fullRefresh then applies its own 200 ms debounce on top.
                if (now - lastNewSessionRefreshAt > 3000L) {
                    lastNewSessionRefreshAt = now
                    fullRefresh(appCtx)
                }
            }
        }
    }

    /**
     * 发送消息时更新最后一条消息（不改变未读数）
     * 用于当前用户发送消息后更新对话列表
     */
    @Synchronized
    fun onMessageSent(
        chatId: Int,
        lastMessage: String,
        msgType: Int = 1
    ) {
        val index = sessions.indexOfFirst { it.chatId == chatId }
        if (index >= 0) {
            val old = sessions[index]
            val filteredMsg = formatMessageContent(msgType, lastMessage)
            val updated = old.copy(
                lastMessage = filteredMsg,
                time = getCurrentTimeString()
            )
            // The unread count is left untouched; only the text and time change.
            sessions[index] = updated
            // An entry already at index 0 stays there. Any other entry is moved the same way
            // onNewMessage moves it.
            if (index > 0) {
                // 从原位置移除，插入到非置顶第一条之前
                sessions.removeAt(index)
                val insertIdx = if (updated.isTop == 1) 0 else {
                    sessions.indexOfFirst { it.isTop != 1 }.takeIf { it >= 0 } ?: sessions.size
                }
                sessions.add(insertIdx, updated)
            }
            notifySessionUpdated(chatId, updated)
        }
    }

    /**
     * 过滤 OSS 文件名前缀
     * "[文件] 260130_a33ff59d685db_b32s4Nvs_report.docx" → "[文件] report.docx"
     */
    private fun filterOssFileNameInMessage(message: String): String {
        // Blank input is returned unchanged, without running the regex.
        if (message.isBlank()) return message
        // OSS 前缀格式：6位数字_10~16位hex_8~12位字母数字
        val ossPattern = Regex("\\d{6}_[a-f0-9]{10,16}_[A-Za-z0-9]{8,12}_(.+)")

        // Only the "[文件] " and "[语音] " prefixes are examined. The pattern must match the whole
        // remaining name, so "[文件] notes.txt" comes back unchanged.
        return when {
            message.startsWith("[文件] ") -> {
                val fileName = message.removePrefix("[文件] ")
                // groupValues[1] is everything after the third underscore of the prefix, so
                // underscores inside the real file name are kept.
                ossPattern.matchEntire(fileName)?.let { "[文件] ${it.groupValues[1]}" } ?: message
            }
            message.startsWith("[语音] ") -> {
                val fileName = message.removePrefix("[语音] ")
                ossPattern.matchEntire(fileName)?.let { "[语音] ${it.groupValues[1]}" } ?: message
            }
            else -> message
        }
    }

    /**
     * 根据消息类型格式化内容
     */
    private fun formatMessageContent(msgType: Int, content: String): String {
        // Codes 2, 3, 4, 5, 7, 8 and 9 discard the content and return a fixed label. Any other
        // code, including the default 1, keeps the text after OSS filtering.
        return when (msgType) {
            2 -> "[图片]"
            8 -> "[语音]"
            4 -> "[群公告]"
            9 -> "[链接]"
            3 -> "[系统消息]"
            5 -> "[转发消息]"
            7 -> "[名片]"
            else -> filterOssFileNameInMessage(content)
        }
    }

    /**
     * 获取当前本地时间字符串
     */
    private fun getCurrentTimeString(): String {
        // 使用 24 小时制时间戳（格式：yyyy-MM-dd HH:mm:ss）
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // A new SimpleDateFormat is created on every call, because that class is not thread-safe
        // and must not be shared.
        return sdf.format(Date())
    }

    /**
     * 根据 chatId 获取单个会话
     */
    fun getSession(chatId: Int): ChatSession? {
        // Reads without the lock; the copy-on-write list gives a consistent snapshot.
        return sessions.find { it.chatId == chatId }
    }

    /**
     * 获取所有会话
     */
    fun getSessions(): List<ChatSession> = sessions.toList()

    /**
     * 更新会话置顶状态
     */
    @Synchronized
    fun toggleTop(chatId: Int, isTop: Int) {
        val index = sessions.indexOfFirst { it.chatId == chatId }
        if (index >= 0) {
            val session = sessions[index]
            val updated = session.copy(isTop = isTop)
            sessions.removeAt(index)
            // 重新排序
            val sorted = sortSessions(sessions + updated)
            sessions.clear()
            sessions.addAll(sorted)
            // A pin change can move many entries, so listeners receive the whole list rather than
            // one update.
            notifySessionsChanged()
        }
    }

    /**
     * 删除会话
     */
    @Synchronized
    fun removeSession(chatId: Int) {
        val index = sessions.indexOfFirst { it.chatId == chatId }
        if (index >= 0) {
            sessions.removeAt(index)
            notifySessionsChanged()
        }
    }

    /**
     * 清空数据
     */
    fun clear() {
        // No listener is notified, so subscribers keep showing their last list until the next
        // refresh.
        sessions.clear()
        lastSyncTime = 0L
    }

    // ==================== 内部方法 ====================

    /**
     * 全量刷新 API 回调
     */
    private class FullRefreshCallback(
        private val context: Context,
        private val callback: ((Boolean) -> Unit)?
    ) : NetworkManager.Callback<List<ChatSession>> {
        override fun onSuccess(data: List<ChatSession>) {
            AppLogger.d(TAG, "API 成功，返回 ${data.size} 个会话")
            // 在新线程中读取缓存并更新列表
            Thread {
                val enriched = enrichSessionsFromCache(context, data)
                val sorted = sortSessions(enriched)
                // hasDataChanged compares against the list that is still in place, so it must run
                // before the swap below.
                val dataChanged = hasDataChanged(sorted)
                AppLogger.d(TAG, "对比数据: dataChanged=$dataChanged")
                // Locking on ChatRepository uses the same monitor as the @Synchronized methods, so
                // the swap cannot interleave with onNewMessage or toggleTop.
                synchronized(ChatRepository) {
                    sessions.clear()
                    sessions.addAll(sorted)
                }
                lastSyncTime = System.currentTimeMillis()
                AppLogger.d(TAG, "更新会话列表，count=${sorted.size}")
                notifySessionsChanged()
                callback?.invoke(true)
            }.start()
        }

        /**
         * On error, sessions and lastSyncTime are untouched, and the debounce timestamp stays set.
         */
        override fun onError(error: String) {
            AppLogger.e(TAG, "fullRefresh error: $error")
            callback?.invoke(false)
        }
    }

    /**
     * 丰富会话数据（注入缓存用户名/头像、过滤 OSS 文件名等）
     */
    private fun enrichSessionsFromCache(context: Context, data: List<ChatSession>): List<ChatSession> {
        // Any exception makes the whole batch fall back to the raw API data, which also skips OSS
        // filtering for every entry.
        return try {
            val db = DatabaseManager.getDatabase(context)

            data.map { session ->
                val filteredLastMessage = session.lastMessage?.let { filterOssFileNameInMessage(it) }
                if (session.type == 2) {
                    // type=2 不使用用户缓存覆盖名称和头像
                    session.copy(lastMessage = filteredLastMessage)
                } else if (session.receiverId > 0) {
                    // Runs one database lookup per session with receiverId > 0.
                    val userInfo = db.userInfoCacheDao().getUserInfo(session.receiverId)

                    AppLogger.d(TAG, "enrichSession: receiverId=${session.receiverId}, apiName=${session.name}, cachedRemark=${userInfo?.remark}, cachedName=${userInfo?.name}")

                    // Name priority is cached remark, then cached name, then the API name. A blank
                    // value counts as missing.
                    val finalName = if (userInfo != null && userInfo.remark.isNotBlank()) {
                        userInfo.remark
                    } else if (userInfo != null && userInfo.name.isNotBlank()) {
                        userInfo.name
                    } else {
                        session.name
                    }

                    AppLogger.d(TAG, "enrichSession: 最终使用名称=$finalName")

                    // The avatar becomes a one-element list only when the cached URL is non-blank;
                    // otherwise the API avatars stay.
                    val cachedAvatar = userInfo?.avatarUrl?.takeIf { it.isNotBlank() }
                    session.copy(
                        name = finalName,
                        avatar = if (cachedAvatar != null) listOf(cachedAvatar) else session.avatar,
                        lastMessage = filteredLastMessage
                    )
                } else {
                    session.copy(lastMessage = filteredLastMessage)
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "enrichSessionsFromCache error", e)
            data
        }
    }

    /**
     * 排序会话列表
     * 置顶优先，然后按 updatedAt 降序
     */
    private fun sortSessions(list: List<ChatSession>): List<ChatSession> {
        // isTop descends, so 1 comes before 0, and ties are broken by updatedAt descending.
        // sortedWith is stable, so equal keys keep the API order.
        return list.sortedWith(compareByDescending<ChatSession> { it.isTop }
            .thenByDescending { it.updatedAt })
    }

    /**
     * 检查数据是否有变化
     */
    private fun hasDataChanged(newData: List<ChatSession>): Boolean {
        // Comparison is by position, so the same sessions in a different order count as changed.
        // updatedAt is not compared.
        if (sessions.size != newData.size) return true
        for (i in newData.indices) {
            val old = sessions.getOrNull(i) ?: return true
            val new = newData[i]
            if (old.chatId != new.chatId ||
                old.lastMessage != new.lastMessage ||
                old.unreadNum != new.unreadNum ||
                old.time != new.time ||
                old.isTop != new.isTop ||
                old.isDisturb != new.isDisturb ||
                old.name != new.name ||
                !avatarsEqual(old.avatar, new.avatar)) return true
        }
        return false
    }

    // 比较头像地址时忽略查询参数和锚点
    private fun avatarsEqual(old: List<String>?, new: List<String>?): Boolean {
        // "a.png?x=1" and "a.png#y" are treated as equal to "a.png". List order still matters.
        if (old == null && new == null) return true
        if (old == null || new == null) return false
        if (old.size != new.size) return false
        return old.indices.all { i ->
            old[i].substringBefore('?').substringBefore('#') ==
            new[i].substringBefore('?').substringBefore('#')
        }
    }

    /**
     * 通知全量刷新监听器
     */
    private fun notifySessionsChanged() {
        // One snapshot is taken, so every listener receives the same list even if sessions changes
        // during the loop.
        val list = sessions.toList()
        listeners.forEach { it.onSessionsChanged(list) }
    }

    /**
     * 通知单个会话更新
     */
    private fun notifySessionUpdated(chatId: Int, session: ChatSession) {
        // Called from @Synchronized methods, so listeners run on the mutating thread while it
        // still holds the repository lock.
        listeners.forEach { it.onSessionUpdated(chatId, session) }
    }
}
