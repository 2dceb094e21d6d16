package jalsanex.com.TongXunTongJi.zzd.ws.cn.service

import android.Manifest
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.telephony.TelephonyManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.ApiConfig
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ContentInfo
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FileModel
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ForwardedMessageInfo
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Message
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.VoiceFile
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.BadgeManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * 消息服务
 * 负责 WebSocket 连接、心跳维持
 * 实现 Huawei 高峰断开重连逻辑
 */
class MessageService : Service() {

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val gson = Gson()

    /**
     * Replaced on every notifySessionsUpdate and empty until the first one.
     */
    private var currentSessions: List<ChatSession> = emptyList()

    // Huawei 强制重连相关
    private var isConnected = false
    /**
     * 0 means no disconnect has happened yet. onOpen pulls missed messages only when this is
     * non-zero.
     */
    private var lastDisconnectTime: Long = 0  // 初始为0，断开时设置

    // 会话列表更新相关（用于 talk 事件实时刷新角标）
    @Volatile
    private var lastSessionsUpdateTime: Long = 0
    /**
     * Delayed refreshes need 1000 ms since the last refresh start, and immediate ones need 200 ms.
     */
    private val MIN_SESSIONS_UPDATE_INTERVAL = 1000L  // 延迟执行的最小间隔
    private val MIN_IMMEDIATE_UPDATE_INTERVAL = 200L  // 立即执行的最小间隔
    private var sessionsUpdateRunnable: Runnable? = null
    private var sessionsUpdateScheduled = false
    private val sessionsUpdateLock = Any()  // 同步锁，防止并发调用
    private var reconnectAttempts = 0
    private var currentReconnectDelay = RECONNECT_DELAY_INITIAL

    // 当前打开的聊天会话ID（避免重复通知）
    private var currentOpenChatId: Int = -1

    // 消息监听器
    private val messageListeners = CopyOnWriteArrayList<OnNewMessageListener>()

    companion object {
        private const val TAG = "A1a2"
        private const val NOTIFICATION_ID = 1001
        private const val ENABLE_WEBSOCKET = true
        private const val HEARTBEAT_INTERVAL_WIFI = 30000L          // WiFi: 30s
        private const val HEARTBEAT_INTERVAL_DEFAULT = 30000L       // 默认: 30s
        private const val HEARTBEAT_INTERVAL_4G = 15000L            // 4G: 15s
        private const val HEARTBEAT_INTERVAL_2G_3G = 60000L         // 2G/3G: 60s
        private const val RECONNECT_DELAY_INITIAL = 1000L
        private const val RECONNECT_DELAY_MAX = 30000L
        private const val RECONNECT_BACKOFF_MULTIPLIER = 2f
        private const val HUAWEI_AGGRESSIVE_RECONNECT = true
        private const val PULL_MESSAGES_ON_RECONNECT = true

        // Process-wide flag, set only in onCreate and onDestroy.
        private var isRunning = false

        private val WS_URL: String
            get() = ApiConfig.WS_URL

        fun isServiceRunning(): Boolean = isRunning

        /**
         * 启动服务
         */
        fun start(context: Context) {
            if (!UserManager.isLoggedIn()) {
                AppLogger.w(TAG, "User not logged in, service not started")
                return
            }
            val intent = Intent(context, MessageService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the service must call startForeground soon after this; onCreate
                // does it first thing.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * 停止服务
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, MessageService::class.java))
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): MessageService = this@MessageService
    }

    // WakeLock for Huawei devices
    private var wakeLock: PowerManager.WakeLock? = null

    // BroadcastReceiver for screen on
    private var screenReceiver: BroadcastReceiver? = null

    // ==================== WebSocket 相关 ====================

    private var webSocket: WebSocket? = null
    private var wsClient: OkHttpClient? = null
    @Volatile
    private var socketGeneration = 0

    // 网络监听
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // Socket 心跳保持相关（动态心跳间隔）
    private var currentHeartbeatInterval = HEARTBEAT_INTERVAL_DEFAULT
    /**
     * Reposts itself with the current interval, so a changed interval applies from the next tick.
     */
    private val heartbeatRunnable = object : Runnable {
        override fun run() {
            sendHeartbeat()
            handler.postDelayed(this, currentHeartbeatInterval)
        }
    }

    // ==================== 生命周期方法 ====================

    override fun onCreate() {
        super.onCreate()
        AppLogger.d(TAG, "MessageService onCreate")
        isRunning = true

        // 初始化
        BadgeManager.init(this)
        // Channels must exist before startForeground posts the service notification on O and
        // later.
        NotificationHelper.createNotificationChannels(this)

        // 启动前台服务
        startForeground(NOTIFICATION_ID, NotificationHelper.createServiceNotification(this))

        // Huawei 设备特殊处理 - WakeLock
        if (isHuaweiDevice()) {
            acquireWakeLock()
        }

        // 初始化心跳间隔
        updateHeartbeatInterval()

        // 注册网络监听
        registerNetworkCallback()

        // 注册屏幕唤醒监听（用于 Huawei 高峰断开重连）
        registerScreenReceiver()

        // 主动连接 WebSocket
        connectWebSocket()
    }


    /**
     * The system recreates the service after a kill with a null intent, and onCreate then
     * reconnects on its own.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.d(TAG, "MessageService onDestroy")
        isRunning = false

        // 停止 WebSocket
        disconnectWebSocket()

        // 停止心跳
        stopHeartbeat()

        // 取消网络监听
        unregisterNetworkCallback()

        // 取消屏幕唤醒监听
        unregisterScreenReceiver()

        // 释放 WakeLock
        releaseWakeLock()

        // 清理回调
        messageListeners.clear()
    }

    // ==================== WebSocket 核心方法 ====================

    /**
     * 连接 WebSocket
     * 未开启时：不建连接、不收实时消息。
     */
    private fun connectWebSocket() {
        if (!ENABLE_WEBSOCKET) return
        if (!UserManager.isLoggedIn()) {
            AppLogger.w(TAG, "Cannot connect: user not logged in")
            return
        }

        // Guards only an open connection. isConnected becomes true in onOpen, not when the request
        // is sent.
        if (isConnected) {
            AppLogger.d(TAG, "Already connected")
            return
        }

        // readTimeout(0) disables the read timeout on the long-lived socket. Liveness comes from
        // OkHttp's protocol pings at currentHeartbeatInterval, whose missing pong ends in
        // onFailure.
        try {
            AppLogger.d(TAG, "Connecting to WebSocket...")

            // 更新心跳间隔
            updateHeartbeatInterval()

            // 配置 OkHttp 客户端（使用配置的心跳间隔）
            wsClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .pingInterval(currentHeartbeatInterval, TimeUnit.MILLISECONDS)
                .build()

            AppLogger.d(TAG, "WebSocket client created with heartbeat interval: ${currentHeartbeatInterval}ms")

            // 构建 WebSocket 地址
            val wsUrl = "$WS_URL/chat??token=${UserManager.token}"
            // The log line omits the token query.
            AppLogger.d(TAG, "WebSocket URL: $WS_URL/chat")

            // 构建 WebSocket 请求（添加统一的认证请求头）
            val headers = NetworkManager.getAuthHeaders()

            val request = Request.Builder()
                .headers(headers)
                .url(wsUrl)
                .build()

            // 建立连接
            val generation = ++socketGeneration
            webSocket = wsClient?.newWebSocket(request, object : WebSocketListener() {
                // OkHttp invokes these callbacks on its own thread, not the main looper.
                // Everything handled from onMessage runs there too.
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    AppLogger.i(TAG, "✓ WebSocket connected")
                    isConnected = true
                    reconnectAttempts = 0
                    currentReconnectDelay = RECONNECT_DELAY_INITIAL
                    startHeartbeat()

                    // 重连后拉取离线消息
                    if (lastDisconnectTime > 0) {
                        // lastDisconnectTime stays 0 until the first onFailure or onClosed, so the
                        // initial connection skips this pull.
                        pullMissedMessages()
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    AppLogger.d(TAG, "WebSocket message received: $text")
                    handleWebSocketMessage(text)
                }

                // Both failure and close record the time and queue a reconnect. The delay follows
                // currentReconnectDelay.
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    AppLogger.e(TAG, "✗ WebSocket failure: ${t.message}")
                    if (generation != socketGeneration) return
                    isConnected = false
                    lastDisconnectTime = System.currentTimeMillis()
                    scheduleReconnect()
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    AppLogger.d(TAG, "WebSocket closed: $reason")
                    if (generation != socketGeneration) return
                    isConnected = false
                    lastDisconnectTime = System.currentTimeMillis()
                    scheduleReconnect()
                }
            })

        } catch (e: Exception) {
            // A failure while building the request also enters the backoff chain.
            AppLogger.e(TAG, "Failed to connect WebSocket", e)
            scheduleReconnect()
        }
    }

    /**
     * 断开 WebSocket 连接
     */
    private fun disconnectWebSocket() {
        // 1000 is the normal-closure code.
        socketGeneration++
        webSocket?.close(1000, "Service stopping")
        webSocket = null
        isConnected = false
    }

    /**
     * 解析并处理 WebSocket 消息
     */
    private fun handleWebSocketMessage(json: String) {
        try {
            AppLogger.i(TAG, ">>> WebSocket RAW: $json")

            // Gson deserialises the untyped content field into its generic Map/List/Double/String
            // form. Handlers therefore convert it back to a JSON tree before reading fields.
            val wsMessage = gson.fromJson(json, WebSocketMessage::class.java)

            AppLogger.d(TAG, ">>> Event: ${wsMessage.event}, Content: ${wsMessage.content}")

            when (wsMessage.event) {
                "talk" -> handleTalkEvent(wsMessage.content)
                "offline" -> {
                    AppLogger.w(TAG, "Offline event: account logged in elsewhere")
                }
                "user_token_error" -> {
                    AppLogger.e(TAG, "Token error: need re-login")
                    // The socket is closed here, but login state is not changed.
                    disconnectWebSocket()
                }
                "heartbeat" -> AppLogger.v(TAG, "Heartbeat pong")
                "contact_apply" -> {
                    AppLogger.d(TAG, "Contact apply received: ${wsMessage.content}")
                    handleContactApply(wsMessage.content)
                    requestSessionsUpdate(false)
                }
                "group_notice" -> handleSimpleEvent(
                    wsMessage.content,
                    "group_notice"
                )
                "hidden_message" -> handleSimpleEvent(
                    wsMessage.content,
                    "hidden_message"
                )
                "chat_info_sync" -> handleChatInfoSync(wsMessage.content)
                "user_leave_group_chat" -> requestSessionsUpdate(false)
                "group_order_scheduling" -> handleSimpleEvent(
                    wsMessage.content,
                    "group_order_scheduling"
                )
                "talk_revoke" -> handleSimpleEvent(wsMessage.content, "talk_revoke")
                "talk_read" -> handleSimpleEvent(wsMessage.content, "talk_read")
                "read_sync" -> handleSimpleEvent(wsMessage.content, "read_sync")
                else -> AppLogger.d(TAG, "Unknown event: ${wsMessage.event}")
            }

        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to parse message: $json", e)
        }
    }

    // ==================== WebSocket 事件处理 ====================

    /**
     * 处理 Talk 事件（新消息）
     */
    private fun handleTalkEvent(content: Any?) {
        content?.let {
            try {
                // Numbers come back from the generic form as doubles, and asInt truncates them, so
                // 12.0 reads as 12.
                val contentJson = gson.toJsonTree(it)
                if (contentJson.isJsonObject) {
                    val obj = contentJson.asJsonObject

                    AppLogger.d(TAG, "WebSocket talk content: $obj")

                    // A missing chat_id gives 0. That never equals the "no open chat" value of -1,
                    // so such messages still notify.
                    val chatId = obj.get("chat_id")?.asInt ?: 0
                    val lastMessage = obj.get("last_message")?.asString ?: ""
                    val messageObj = obj.get("message")?.asJsonObject
                    val msgId = messageObj?.get("id")?.asInt

                    if (msgId != null) {
                        sendMessageAck(msgId)
                    }

                    // Sender fields come from the top-level send_user, then message.send_user,
                    // then user, trying "name" before "nick_name" and "avatar" before
                    // "avatar_url".
                    val sendUserObj = obj.get("send_user")?.asJsonObject
                        ?: messageObj?.get("send_user")?.asJsonObject
                    val userObj = obj.get("user")?.asJsonObject

                    var userName = sendUserObj?.get("name")?.asString
                        ?: sendUserObj?.get("nick_name")?.asString
                        ?: userObj?.get("name")?.asString
                        ?: userObj?.get("nick_name")?.asString

                    var userAvatar = sendUserObj?.get("avatar")?.asString
                        ?: sendUserObj?.get("avatar_url")?.asString
                        ?: userObj?.get("avatar")?.asString
                        ?: userObj?.get("avatar_url")?.asString

                    AppLogger.d(TAG, "WebSocket sender解析: sendUserObj=$sendUserObj, userObj=$userObj, userName=$userName, userAvatar=$userAvatar")

                    // The last fallback uses the session snapshot from the previous
                    // notifySessionsUpdate, which is empty before the first refresh.
                    var chatName = obj.get("chat_name")?.asString
                        ?: obj.get("group_name")?.asString
                        ?: obj.get("name")?.asString
                        ?: currentSessions.find { it.chatId == chatId }?.name

                    val contentInfoObj = obj.get("content_info")?.asJsonObject

                    // Parsed before the "未知用户" default is applied, so Message.send_name stays null
                    // when no name was found.
                    val newMessages = parseMessageFromWebSocket(
                        messageObj = messageObj,
                        userName = userName,
                        userAvatar = userAvatar,
                        contentInfoObj = contentInfoObj
                    )

                    userName = userName ?: "未知用户"

                    AppLogger.d(TAG, "New message: chatId=$chatId, msgId=$msgId, sender=$userName, chatName=$chatName")

                    // 刷新会话. This comes before the listeners: a message that opens a new
                    // session makes ChatRepository refresh, and that refresh, started first,
                    // would leave this one skipped and its callback with the old list.
                    requestSessionsUpdate(true)

                    // Listeners are told about every talk message, including ones for the chat
                    // that is open.
                    messageListeners.forEach {
                        it.onNewMessage(chatId, lastMessage, newMessages)
                    }

                    // No notification for the open chat or for the user's own messages
                    // (is_send_user true).
                    if (chatId != currentOpenChatId) {
                        val isSendUser = obj.get("is_send_user")?.asBoolean ?: false
                        if (!isSendUser) {
                            // talk_type defaults to 1. Only 1 routes the notification to the
                            // sender and only 2 gets the "name: text" prefix.
                            val talkType = obj.get("talk_type")?.asInt
                                ?: messageObj?.get("talk_type")?.asInt
                                ?: 1
                            val senderId = sendUserObj?.get("id")?.asInt
                                ?: userObj?.get("id")?.asInt
                                ?: messageObj?.get("send_id")?.asInt
                                ?: 0
                            // 私聊跳转到发送者，群聊跳转到接收方
                            val groupId = if (talkType == 1) senderId else {
                                // For any type other than 1 the target is receiver_id, falling
                                // back to 0.
                                obj.get("receiver_id")?.asInt
                                    ?: messageObj?.get("receiver_id")?.asInt
                                    ?: 0
                            }

                            AppLogger.d(TAG, "通知跳转参数: talkType=$talkType, senderId=$senderId, targetId=$groupId")

                            // Group messages with a known chat name get a "name: " prefix unless
                            // the text already has one with an ASCII or full-width colon.
                            // Otherwise the title becomes the sender name.
                            val finalContent = if (talkType == 2 && (chatName?.isNotBlank() == true)) {
                                if (!lastMessage.contains("${userName}:") && !lastMessage.contains("${userName}：")) {
                                    "${userName}: $lastMessage"
                                } else {
                                    lastMessage
                                }
                            } else {
                                chatName = userName
                                lastMessage
                            }

                            // 通知前预更新角标
                            val existingBadgeCount = BadgeManager.currentBadgeCount
                            // The repository has not refreshed yet, so its sum may not include
                            // this message. Taking the max keeps the badge from dropping below its
                            // current count.
                            val sessionsTotalUnread = ChatRepository.getSessions().sumOf { it.unreadNum }
                            val predictedBadge = maxOf(existingBadgeCount, sessionsTotalUnread)

                            AppLogger.d(TAG, "预更新角标: fromManager=$existingBadgeCount, fromRepo=$sessionsTotalUnread, badge=$predictedBadge")
                            BadgeManager.updateBadge(this, predictedBadge)

                            showMessageNotification(
                                chatId = chatId,
                                chatType = talkType,
                                receiverId = groupId,
                                senderName = chatName,
                                message = finalContent,
                                senderAvatar = userAvatar
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to handle talk event", e)
            }
        }
    }

    /**
     * 处理联系人申请通知
     * - contact_apply: 被添加好友，通知好友申请
     */
    private fun handleContactApply(content: Any?) {
        try {
            // Content may arrive as a JsonElement, a JSON string or Gson's generic Map/List, and
            // all three are normalised to a tree.
            AppLogger.d(TAG, "Contact apply raw content: $content, type: ${content?.javaClass?.simpleName}")

            // 解析为 JsonElement 后再处理
            val jsonElement = when (content) {
                is JsonElement -> content
                is String -> JsonParser.parseString(content)
                else -> gson.toJsonTree(content)
            }
            AppLogger.d(TAG, "Contact apply jsonElement: $jsonElement, isArray: ${jsonElement?.isJsonArray}, isObject: ${jsonElement?.isJsonObject}")

            // 解析 content
            val contentObj = when {
                jsonElement == null -> null
                // For an array only the first element is used. An empty array is treated like null
                // content.
                jsonElement.isJsonArray -> {
                    // content 是数组，取第一个元素
                    val array = jsonElement.asJsonArray
                    if (array.size() > 0) array[0].asJsonObject else null
                }
                jsonElement.isJsonObject -> jsonElement.asJsonObject
                else -> null
            }

            AppLogger.d(TAG, "Contact apply parsed content: $contentObj")

            if (contentObj == null) {
                AppLogger.w(TAG, "Contact apply - content is null or empty, just update badge")
                NotificationHelper.notifyFriendRequestUpdate()
                return
            }

            // 获取关键字段
            val isActive = contentObj.get("is_active")?.let {
                // A boolean is used as-is, a number counts as true only when it is 1, and a string
                // only when it is "true" or "1". Other primitive kinds, non-primitives and a
                // missing field count as true.
                if (it.isJsonPrimitive) {
                    val primitive = it.asJsonPrimitive
                    when {
                        primitive.isBoolean -> primitive.asBoolean
                        primitive.isNumber -> primitive.asInt == 1
                        primitive.isString -> primitive.asString == "true" || primitive.asString == "1"
                        else -> true
                    }
                } else true
            } ?: true

            // A missing status counts as 1 (own new request).
            val status = contentObj.get("status")?.asInt ?: 1
            val name = contentObj.get("name")?.asString
                ?: contentObj.get("user_name")?.asString
                ?: contentObj.get("nickname")?.asString
            val avatar = contentObj.get("avatar")?.asString
                ?: contentObj.get("avatar_url")?.asString

            AppLogger.d(TAG, "Contact apply - isActive: $isActive, status: $status, name: $name, avatar: $avatar")

            // 根据 is_active 和 status 判断消息类型
            when {
                // 申请已发送（刚添加好友）- 不显示通知，只更新角标
                isActive && status == 1 -> {
                    AppLogger.d(TAG, "Contact apply - my new request, skip notification")
                    // 只更新角标，不显示通知
                    NotificationHelper.notifyFriendRequestUpdate()
                }

                // 我的好友申请被拒绝
                isActive && status == 3 -> {
                    AppLogger.d(TAG, "Contact apply - my request was rejected")
                    NotificationHelper.showFriendRequestResultNotification(this, name, false)
                    NotificationHelper.notifyFriendRequestUpdate()
                }

                // 我的好友申请被通过（对方同意加好友）
                isActive && status == 2 -> {
                    AppLogger.d(TAG, "Contact apply - my request was accepted")
                    NotificationHelper.showFriendRequestResultNotification(this, name, true)
                    NotificationHelper.notifyFriendRequestUpdate()
                }

                // 收到好友申请（is_active = false）
                !isActive -> {
                    // Any inactive entry is treated as an incoming request, whatever its status.
                    AppLogger.d(TAG, "Contact apply - received request from: $name")
                    NotificationHelper.showFriendRequestNotification(this, name, avatar)
                    NotificationHelper.notifyFriendRequestUpdate()
                }

                // 其他情况，只更新角标
                else -> {
                    // Active entries whose status is not 1, 2 or 3.
                    AppLogger.d(TAG, "Contact apply - unknown case, just update badge")
                    NotificationHelper.notifyFriendRequestUpdate()
                }
            }
        } catch (e: Exception) {
            // On any parse error the friend-request badge is still refreshed.
            AppLogger.e(TAG, "Failed to handle contact apply", e)
            // 出错时至少更新一下角标
            NotificationHelper.notifyFriendRequestUpdate()
        }
    }

    /**
     * 处理聊天信息同步（chat_info_sync）
     * 当 WebSocket 返回 event: "chat_info_sync" 时触发
     */
    private fun handleChatInfoSync(content: Any?) {
        AppLogger.d(TAG, "Chat info sync: $content")
        // 触发会话列表刷新
        requestSessionsUpdate(false)
    }

    /**
     * 处理 WebSocket 事件（简化处理 - 不显示通知）
     *
     * @param content 消息内容
     * @param eventType 事件类型
     */
    private fun handleSimpleEvent(content: Any?, eventType: String) {
        AppLogger.d(TAG, "Handling $eventType: $content")

        // 群排班：从事件内容中提取 chatId 并通知监听器
        if (eventType == "group_order_scheduling" && content != null) {
            try {
                val contentJson = gson.toJsonTree(content)
                if (contentJson.isJsonObject) {
                    val obj = contentJson.asJsonObject
                    // 尝试多种可能的字段名
                    val chatId = when {
                        // chat_id wins when both spellings are present.
                        obj.has("chat_id") -> obj.get("chat_id").asInt
                        obj.has("chatId") -> obj.get("chatId").asInt
                        else -> 0
                    }
                    // Listeners get the event name as the message text and null as the list. A
                    // missing or non-positive id notifies nobody, and parse errors are ignored.
                    if (chatId > 0) {
                        // 通知监听器刷新排班数据
                        messageListeners.forEach {
                            it.onNewMessage(chatId, eventType, null)
                        }
                    }
                }
            } catch (e: Exception) {
                // 解析失败不影响其他功能
            }
        }

        // 刷新会话列表（talk/group_notice/hidden_message 立即刷新，其余延迟刷新）
        requestSessionsUpdate(eventType == "talk" || eventType == "group_notice" || eventType == "hidden_message")
    }

    // ==================== 会话管理方法 ====================

    /**
     * 外部请求立即刷新会话列表
     */
    fun refreshSessions() {
        AppLogger.d(TAG, "refreshSessions() called from external")
        requestSessionsUpdate(true)
    }

    /**
     * 请求更新会话列表
     * @param immediate 是否立即执行（用于 talk 事件实时刷新角标）
     */
    private fun requestSessionsUpdate(immediate: Boolean) {
        // 使用同步锁，确保只有一个并发调用能通过
        synchronized(sessionsUpdateLock) {
            val now = System.currentTimeMillis()
            val timeSinceLastUpdate = now - lastSessionsUpdateTime

            // Immediate requests inside 200 ms of the previous refresh are dropped, not queued.
            if (immediate) {
                // 立即执行：仅当距上次执行超过最小间隔时才执行，否则丢弃（防抖）
                if (timeSinceLastUpdate >= MIN_IMMEDIATE_UPDATE_INTERVAL) {
                    // 取消任何待执行的延迟任务
                    sessionsUpdateRunnable?.let { handler.removeCallbacks(it) }
                    // An immediate refresh cancels any pending delayed one, so the two never run
                    // back to back.
                    sessionsUpdateScheduled = false

                    lastSessionsUpdateTime = now
                    AppLogger.d(TAG, "requestSessionsUpdate(immediate): 立即刷新角标")
                    // lastSessionsUpdateTime is set before the refresh completes, so both debounce
                    // windows count from when a refresh starts, not when it finishes.
                    ChatRepository.fullRefresh(this) { success ->
                        // 回调收到后，调用 notifySessionsUpdate
                        AppLogger.d(TAG, "requestSessionsUpdate(immediate): ChatRepository.fullRefresh callback, success=$success")
                        notifySessionsUpdate()
                    }
                } else {
                    AppLogger.d(TAG, "requestSessionsUpdate(immediate): 防抖跳过，距上次仅${timeSinceLastUpdate}ms")
                }
            } else {
                // 延迟执行：使用防抖
                if (timeSinceLastUpdate < MIN_SESSIONS_UPDATE_INTERVAL) {
                    AppLogger.d(TAG, "requestSessionsUpdate(delayed): 防抖跳过，距上次仅${timeSinceLastUpdate}ms")
                    return@synchronized
                }

                // At most one delayed refresh is pending, and later delayed requests merge into
                // it.
                if (sessionsUpdateScheduled) {
                    return@synchronized
                }

                // 安排延迟执行
                sessionsUpdateScheduled = true
                sessionsUpdateRunnable = MessageServiceAction(this, 1)
                handler.postDelayed(sessionsUpdateRunnable!!, 800)  // 延迟800ms
            }
        }
    }

    /** The delayed session refresh that requestSessionsUpdate posts (MessageServiceAction 1). */
    fun runDelayedSessionsUpdate() {
        // 再次检查防抖（因为延迟期间可能又有新的调用）
        synchronized(sessionsUpdateLock) {
            sessionsUpdateScheduled = false
            val currentTime = System.currentTimeMillis()
            // Re-checked because an immediate refresh may have run during the 800
            // ms wait. For example, an immediate refresh at +500 ms makes this run
            // at +800 ms skip.
            if (currentTime - lastSessionsUpdateTime >= MIN_SESSIONS_UPDATE_INTERVAL) {
                lastSessionsUpdateTime = currentTime
                AppLogger.d(TAG, "requestSessionsUpdate(delayed): 延迟刷新角标")
                ChatRepository.fullRefresh(this@MessageService) { success ->
                    // 回调收到后，调用 notifySessionsUpdate
                    if (success) {
                        // The delayed path notifies listeners only on success. The
                        // immediate path above notifies even when the refresh
                        // failed.
                        notifySessionsUpdate()
                    }
                }
            } else {
                AppLogger.d(TAG, "requestSessionsUpdate(delayed): 延迟执行时防抖跳过")
            }
        }
    }

    /**
     * 通知所有监听器会话列表已更新
     */
    private fun notifySessionsUpdate() {
        AppLogger.d(TAG, "notifySessionsUpdate: 使用 ChatRepository 获取会话列表")

        // 使用 ChatRepository 统一数据源
        val sessions = ChatRepository.getSessions()
        // This snapshot backs getCurrentSessions and the chat-name fallback in handleTalkEvent.
        currentSessions = sessions

        AppLogger.d(TAG, "notifySessionsUpdate: 通知 ${messageListeners.size} 个监听器，会话数=${sessions.size}")

        messageListeners.forEach {
            it.onSessionsUpdated(sessions)
        }

        // 汇总会话未读数
        val messageTotalUnread = sessions.sumOf { it.unreadNum }

        try {
            NetworkManager.getUnreadFriendRequestCount(object : NetworkManager.Callback<Int> {
                override fun onSuccess(friendRequestCount: Int) {
                    // The badge is session unread plus unread friend requests. If the count
                    // request errors or throws, only the session unread is shown.
                    val totalUnread = messageTotalUnread + friendRequestCount
                    AppLogger.d(TAG, "MessageService 更新角标: 消息未读=$messageTotalUnread, 好友申请=$friendRequestCount, 总计=$totalUnread")
                    NotificationHelper.updateAppBadge(this@MessageService, totalUnread)
                }

                override fun onError(error: String) {
                    AppLogger.d(TAG, "MessageService 更新角标(仅消息): $messageTotalUnread")
                    NotificationHelper.updateAppBadge(this@MessageService, messageTotalUnread)
                }
            })
        } catch (e: Exception) {
            AppLogger.d(TAG, "MessageService 更新角标(异常回退): $messageTotalUnread")
            NotificationHelper.updateAppBadge(this@MessageService, messageTotalUnread)
        }
    }

    // ==================== 辅助方法 ====================

    /**
     * 从 WebSocket JSON 对象解析消息对象（Message 类型）
     */
    private fun parseMessageFromWebSocket(
        messageObj: JsonObject?,
        userName: String?,
        userAvatar: String?,
        contentInfoObj: JsonObject?
    ): List<Message> {
        // Returns an empty list when there is no message object or any field fails to parse, and
        // otherwise exactly one message.
        if (messageObj == null) return emptyList()

        return try {
            val contentInfo = contentInfoObj?.let { contentObj ->
                val voiceObj = contentObj.get("voice")?.asJsonObject
                val fileObj = contentObj.get("file")?.asJsonObject

                val voice = voiceObj?.let { v ->
                    VoiceFile(
                        id = v.get("id")?.asInt ?: 0,
                        size = v.get("size")?.asLong ?: 0L,
                        path = v.get("path")?.asString,
                        mimetype = v.get("mimetype")?.asString,
                        duration = v.get("duration")?.asInt ?: 0,
                        translate = v.get("translate")?.asString
                    )
                }

                val file = fileObj?.let { f ->
                    val realFileNameFromIm = f.get("base_name")?.asString
                    val fileNameFromApi = f.get("file_name")?.asString
                    // Name priority: base_name with its generated prefix removed, then the last
                    // path segment of file_name, then file_name as-is.
                    val fileName = filterOssFileNamePrefix(realFileNameFromIm)?.takeIf { it.isNotBlank() }
                        ?: extractFileName(fileNameFromApi) ?: fileNameFromApi
                    FileModel(
                        id = f.get("id")?.asInt ?: 0,
                        fileName = fileName,
                        filePath = f.get("file_path")?.asString ?: f.get("path")?.asString,
                        path = f.get("path")?.asString,
                        url = f.get("url")?.asString,
                        fileSize = f.get("file_size")?.asLong,
                        fileType = f.get("file_type")?.asString,
                        fileDuration = f.get("file_duration")?.asInt,
                        duration = f.get("duration")?.asInt
                    )
                }

                val messageInfoObj = contentObj.get("message")?.asJsonObject
                
                val forwardedMessage = messageInfoObj?.let { msgObj ->
                    ForwardedMessageInfo(
                        title = msgObj.get("title")?.asString,
                        content = msgObj.get("content")?.asString
                    )
                }

                ContentInfo(
                    file = file,
                    voice = voice,
                    content = contentObj.get("content")?.asString,
                    message = forwardedMessage
                ).also { info ->
                    AppLogger.d(TAG, "解析语音消息: voice.path=${info.voice?.path} voice.duration=${info.voice?.duration}")
                }
            }

            // Missing fields default to talk_type 1, msg_type 1, ids 0, is_read 0 and empty
            // content.
            val msg = Message(
                id = messageObj.get("id")?.asInt ?: 0,
                chatId = messageObj.get("chat_id")?.asInt ?: 0,
                talkType = messageObj.get("talk_type")?.asInt ?: 1,
                msgType = messageObj.get("msg_type")?.asInt ?: 1,
                sendId = messageObj.get("send_id")?.asInt ?: 0,
                receiverId = messageObj.get("receiver_id")?.asInt ?: 0,
                content = messageObj.get("content")?.asString ?: "",
                at = messageObj.get("at")?.asString,
                quoteId = messageObj.get("quote_id")?.asInt,
                associationIds = messageObj.get("association_ids")?.asString,
                createdAt = messageObj.get("created_at")?.asString,
                revokeTime = messageObj.get("revoke_time")?.asString,
                sendUserName = userName,
                avatarUrl = userAvatar,
                isRead = messageObj.get("is_read")?.asInt ?: 0,
                contentInfo = contentInfo
            )
            listOf(msg)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to parse message", e)
            emptyList()
        }
    }

    /**
     * 生成设备信息字符串
     */
    private fun getDeviceInfo(): String {
        return "Android+${Build.MODEL}+${Build.VERSION.RELEASE}+1.0.0+${Build.FINGERPRINT.hashCode()}"
    }

    /**
     * 发送消息确认回执
     */
    private fun sendMessageAck(msgId: Int) {
        webSocket?.let { socket ->
            try {
                // Payload is {"event":"ack","content":{"msg_id":<id>}}. It is sent whenever a
                // socket object exists, before any notification work.
                val ackJson = JsonObject()
                ackJson.addProperty("event", "ack")
                val content = JsonObject()
                content.addProperty("msg_id", msgId)
                ackJson.add("content", content)
                socket.send(ackJson.toString())
                AppLogger.d(TAG, "Sent ACK for msgId=$msgId")
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to send ACK", e)
            }
        }
    }

    /**
     * 拉取离线消息
     * 通过刷新会话列表完成同步
     */
    private fun pullMissedMessages() {
        // Goes through the immediate path, so it is dropped if a refresh started within the last
        // 200 ms.
        AppLogger.d(TAG, "Pulling missed messages...")
        // 只刷新会话列表
        requestSessionsUpdate(true)
    }

    // ==================== 通知相关 ====================

    /**
     * 显示消息通知（委托给 NotificationHelper）
     */
    private fun showMessageNotification(
        chatId: Int,
        chatType: Int,
        receiverId: Int,
        senderName: String?,
        message: String,
        senderAvatar: String?
    ) {
        // chatId is the notification key, giving one notification per chat that
        // clearNotificationState cancels by the same id.
        NotificationHelper.showMessageNotification(
            context = this,
            chatId = chatId,
            chatType = chatType,
            receiverId = receiverId,
            senderName = senderName ?: "",
            senderAvatar = senderAvatar,
            messageContent = message,
            messageId = chatId
        )
    }

    /**
     * 清除指定聊天的通知状态
     */
    fun clearNotificationState(chatId: Int) {
        NotificationHelper.cancelNotification(this, chatId)
    }

    /**
     * 设置当前打开的聊天会话ID（通知模块内部使用）
     */
    fun setCurrentOpenChat(chatId: Int) {
        currentOpenChatId = chatId
    }

    /**
     * 清除当前打开的聊天会话ID
     */
    fun clearCurrentOpenChat() {
        // -1 means no chat is open, and it cannot match the 0 used for a missing chat_id.
        currentOpenChatId = -1
    }

    // ==================== 心跳与重连 ====================

    /**
     * 发送应用层心跳
     */
    private fun sendHeartbeat() {
        // Sends {"event":"heartbeat"}. The server's "heartbeat" reply is only logged in
        // handleWebSocketMessage.
        if (webSocket != null && isConnected) {
            try {
                val heartbeat = JsonObject().apply {
                    addProperty("event", "heartbeat")
                }
                webSocket?.send(heartbeat.toString())
                AppLogger.v(TAG, "Heartbeat ping sent")
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to send heartbeat", e)
            }
        }
    }

    /**
     * 启动心跳
     */
    private fun startHeartbeat() {
        // Removing first keeps a single self-reposting chain, even when called again on reconnect
        // or interval change.
        stopHeartbeat()
        // The first app-level heartbeat goes out one full interval after onOpen, not immediately.
        handler.postDelayed(heartbeatRunnable, currentHeartbeatInterval)
        AppLogger.d(TAG, "Heartbeat started with interval: ${currentHeartbeatInterval}ms")
    }

    /**
     * 停止心跳
     */
    private fun stopHeartbeat() {
        handler.removeCallbacks(heartbeatRunnable)
    }

    /**
     * 更新心跳间隔（根据网络类型）
     */
    private fun updateHeartbeatInterval() {
        try {
            val networkType = getNetworkType()
            // WiFi and unrecognised networks use 30 s, LTE/5G use 15 s and 2G/3G use 60 s.
            // Cellular without READ_PHONE_STATE reports "4G" and gets 15 s.
            val newInterval = when (networkType) {
                "WIFI" -> HEARTBEAT_INTERVAL_WIFI
                "4G", "LTE", "5G" -> HEARTBEAT_INTERVAL_4G
                "2G", "3G", "EDGE", "UMTS", "HSPA" -> HEARTBEAT_INTERVAL_2G_3G
                else -> HEARTBEAT_INTERVAL_DEFAULT
            }

            if (newInterval != currentHeartbeatInterval) {
                AppLogger.d(TAG, "Heartbeat interval updated: $currentHeartbeatInterval -> $newInterval (Network: $networkType)")
                currentHeartbeatInterval = newInterval

                // 如果已连接，重新启动心跳以应用新间隔
                if (isConnected) {
                    // Restarting moves the next app-level heartbeat to one full new interval from
                    // now.
                    startHeartbeat()
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to update heartbeat interval", e)
        }
    }

    /**
     * 安排重连
     */
    private fun scheduleReconnect() {
        // After logout no retry is queued, so the reconnect chain ends here.
        if (!UserManager.isLoggedIn()) {
            AppLogger.w(TAG, "User not logged in, skip reconnect")
            return
        }

        // Used only for logging. onOpen resets it to 0.
        reconnectAttempts++
        AppLogger.d(TAG, "Scheduling reconnect #$reconnectAttempts in ${currentReconnectDelay}ms")

        handler.postDelayed(MessageServiceAction(this, 0), currentReconnectDelay)
    }

    /** The reconnect that scheduleReconnect posts (MessageServiceAction 0). */
    fun runReconnect() {
        // Checked at fire time because the network and screen-on callbacks may have
        // reconnected during the wait.
        if (!isConnected && UserManager.isLoggedIn()) {
            connectWebSocket()
            // The delay grows only after an attempt fires, and it resets to 1000 in onOpen.
            // Successive waits run 1000, 2000, 4000, 8000, 16000, then 30000 ms.
            currentReconnectDelay = (currentReconnectDelay * RECONNECT_BACKOFF_MULTIPLIER).toLong()
                .coerceAtMost(RECONNECT_DELAY_MAX)
        }
    }

    /** The connect that the network callback posts when a network is available (MessageServiceAction 2). */
    fun onNetworkAvailableConnect() = connectWebSocket()

    /** The socket rebuild that the network callback posts when the heartbeat interval changes (MessageServiceAction 3). */
    fun rebuildWebSocket() {
        disconnectWebSocket()
        connectWebSocket()
    }

    /** The pull that the screen-on receiver posts (MessageServiceAction 4). */
    fun pullMissedMessagesOnScreenOn() {
        AppLogger.d(TAG, "Screen on: pulling missed messages...")
        pullMissedMessages()
    }

    // ==================== 网络监听 ====================

    /**
     * 注册网络监听
     */
    private fun registerNetworkCallback() {
        try {
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    AppLogger.d(TAG, "Network available, reconnecting...")
                    // 网络可用时，更新心跳间隔并重连
                    updateHeartbeatInterval()
                    // connectWebSocket returns early if onOpen has already set isConnected, so
                    // repeated onAvailable calls do not stack connections once open.
                    handler.postDelayed(MessageServiceAction(this@MessageService, 2), 1000)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    AppLogger.d(TAG, "Network lost")
                }

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    // 网络类型/质量可能变化，重新评估心跳间隔
                    val oldInterval = currentHeartbeatInterval
                    // oldInterval is captured first because updateHeartbeatInterval overwrites
                    // currentHeartbeatInterval.
                    updateHeartbeatInterval()

                    // 如果心跳间隔变化了，断开并重新连接
                    if (oldInterval != currentHeartbeatInterval && isConnected) {
                        AppLogger.d(TAG, "Network type changed, updating heartbeat...")
                        // OkHttp's pingInterval is fixed when the client is built. Restarting the
                        // app-level heartbeat alone would leave protocol pings at the old rate, so
                        // the socket is rebuilt.
                        handler.postDelayed(MessageServiceAction(this@MessageService, 3), 500)
                    }
                }
            }

            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback!!)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to register network callback", e)
        }
    }

    /**
     * 注销网络监听
     */
    private fun unregisterNetworkCallback() {
        try {
            networkCallback?.let {
                connectivityManager?.unregisterNetworkCallback(it)
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to unregister network callback", e)
        }
    }

    /**
     * 获取网络类型（包括蜂窝网络的具体类型）
     */
    private fun getNetworkType(): String {
        return try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
            val network = cm.activeNetwork ?: return "UNKNOWN"
            val capabilities = cm.getNetworkCapabilities(network) ?: return "UNKNOWN"

            // Only WiFi and cellular are classified. Any other transport maps to "UNKNOWN" and the
            // default interval.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    // 细分蜂窝网络类型
                    getCellularNetworkType()
                }
                else -> "UNKNOWN"
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to get network type", e)
            "UNKNOWN"
        }
    }

    /**
     * 获取蜂窝网络的具体类型（需要READ_PHONE_STATE权限才能获取准确信息）
     */
    private fun getCellularNetworkType(): String {
        // 检查是否有读取电话状态权限
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，默认返回4G
            return "4G"
        }

        // Reached only with READ_PHONE_STATE granted. Any unlisted type, including null, counts as
        // "4G".
        return try {
            val tm = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val networkType = tm?.dataNetworkType

            when (networkType) {
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                20 -> "5G" // TelephonyManager.NETWORK_TYPE_NR (5G)
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_1xRTT -> "2G"
                else -> "4G" // 默认假设是4G
            }
        } catch (e: SecurityException) {
            // 权限问题，默认返回4G
            "4G"
        }
    }

    // ==================== 设备特定优化 ====================

    /**
     * 检测是否是 Huawei 设备
     */
    private fun isHuaweiDevice(): Boolean {
        return Build.MANUFACTURER.equals("Huawei", ignoreCase = true) ||
                Build.BRAND.equals("Huawei", ignoreCase = true) ||
                Build.BRAND.equals("Honor", ignoreCase = true)
    }

    /**
     * 获取 WakeLock 防止休眠
     */
    private fun acquireWakeLock() {
        try {
            if (wakeLock == null) {
                val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
                wakeLock = powerManager?.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "MessageService::WakeLock"
                )
                // Not reference-counted, so one release frees it however many times it was
                // acquired.
                wakeLock?.setReferenceCounted(false)
            }

            if (wakeLock?.isHeld == false) {
                // Acquired only from onCreate. The timeout releases it after 600000 ms, which is
                // why releaseWakeLock checks isHeld first.
                wakeLock?.acquire(10 * 60 * 1000L) // 10分钟超时
                AppLogger.d(TAG, "WakeLock acquired for Huawei device")
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to acquire WakeLock", e)
        }
    }

    /**
     * 释放 WakeLock
     */
    private fun releaseWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
                AppLogger.d(TAG, "WakeLock released")
            }
            wakeLock = null
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to release WakeLock", e)
        }
    }

    /**
     * 注册 BroadcastReceiver 监听屏幕唤醒
     */
    private fun registerScreenReceiver() {
        try {
            // SCREEN_ON is delivered only to receivers registered at runtime, which is why it is
            // registered here rather than in the manifest.
            screenReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: android.content.Context?, intent: Intent?) {
                    when (intent?.action) {
                        Intent.ACTION_SCREEN_ON -> {
                            AppLogger.d(TAG, "Screen on, checking connection...")
                            if (!isConnected) {
                                connectWebSocket()
                            }
                            // Runs whether or not the connect above succeeded. The 1.5 s delay
                            // gives a reconnect time to open first.
                            handler.postDelayed(MessageServiceAction(this@MessageService, 4), 1500)
                        }
                    }
                }
            }

            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
            }
            registerReceiver(screenReceiver, filter)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to register screen receiver", e)
        }
    }

    /**
     * 注销屏幕唤醒监听
     */
    private fun unregisterScreenReceiver() {
        try {
            screenReceiver?.let {
                unregisterReceiver(it)
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to unregister screen receiver", e)
        }
    }

    // ==================== 数据模型 ====================

    /**
     * WebSocket 消息模型
     */
    data class WebSocketMessage(
        val event: String,
        val content: Any?
    )

    // ==================== 监听器接口 ====================

    /**
     * 新消息通知监听接口
     */
    interface OnNewMessageListener {
        /**
         * For group_order_scheduling, message is the event name and messages is null.
         */
        fun onNewMessage(chatId: Int, message: String, messages: List<Message>? = null)
        fun onSessionsUpdated(sessions: List<ChatSession>)
    }

    fun addMessageListener(listener: OnNewMessageListener) {
        // Adding the same listener twice has no effect. onDestroy clears the whole list.
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener)
        }
    }

    fun removeMessageListener(listener: OnNewMessageListener) {
        messageListeners.remove(listener)
    }

    fun getCurrentSessions(): List<ChatSession> = currentSessions
}

/** 去除 file_name 中的 OSS key 前缀 */
private fun filterOssFileNamePrefix(fileName: String?): String? {
    if (fileName.isNullOrBlank()) return null
    // Strips a generated prefix of six digits, 10–16 lowercase hex chars and 8–12 alphanumerics,
    // each followed by "_". For example "123456_abcdef0123_Ab12Cd34_report.pdf" gives
    // "report.pdf". A name that does not match is returned unchanged, never null.
    val r = Regex("^\\d{6}_[a-f0-9]{10,16}_[A-Za-z0-9]{8,12}_(.+)$")
    return r.matchEntire(fileName)?.groupValues?.get(1) ?: fileName
}

/** 从 URL 或 path 中提取文件名 */
private fun extractFileName(path: String?): String? {
    if (path.isNullOrBlank()) return null
    val noQuery = path.substringBefore('?')
    val noHash = noQuery.substringBefore('#')
    val last = noHash.substringAfterLast('/')
    // Keeps the whole last segment, so "/files/report.v2.pdf?x=1#top" gives "report.v2.pdf". A
    // path ending in "/" yields null.
    return last.takeIf { it.isNotBlank() }
}
