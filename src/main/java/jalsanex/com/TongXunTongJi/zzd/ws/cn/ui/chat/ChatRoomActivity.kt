/*
 * Drives one chat screen from three sources: rows in the local Room database, history pages from
 * NetworkManager, and batches pushed by a bound MessageService. Database work goes through
 * safeDbExecute onto one worker thread shared by all rooms, and its results come back to the UI
 * thread through runOnUiThread before items, the adapter's list, is changed. An outgoing message
 * first appears as a pending row with a negative id and a "-temp-" uuid; updateMessageStatus later
 * rewrites that row in the database and in the list. Small helper classes built with this activity
 * and a number (ChatRoomClickListener, ChatRoomAction, ChatRoomListTask, ChatRoomResultCallback)
 * carry clicks, results and worker steps back into the methods here, so each number must stay
 * matched to what it calls.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import chat.ChatActionLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ChatTouchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.MessageDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupMemberInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Message
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageServiceHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.FriendProfileActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.SendFriendRequestActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AudioRecorderUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.DateUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUploader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

/**
 * The chat room shared by SingleChatActivity and GroupChatActivity: local messages first, then the
 * server history, pushes from MessageService, sending text, files and voice, and the long-press
 * actions. Subclasses fill in the hooks marked open.
 */
open class ChatRoomActivity : BaseActivity(), ChatItemListener {

    // ---- hooks for the subclasses ----
    open val expectedChatType: Int? = null
    /**
     * Read in bindViews when the adapter is built, and checked before the friend-verify tip or
     * banner is shown, which group chats never get.
     */
    open val isGroupChat: Boolean get() = false
    /**
     * Applied to each batch that enters items from local loading and from pushes; a pending
     * message added by onLocalMessageInserted skips it.
     */
    open fun mapMessagesBeforeAppend(messages: List<UiChatMessage>): List<UiChatMessage> = messages
    /**
     * Called on the UI thread after items is refilled and before notifyDataSetChanged, so a
     * subclass can still edit items here.
     */
    open fun onLocalMessagesLoadedAndDisplayed() {}
    open fun onNetworkMessagesLoadedAndDisplayed() {}
    open fun initChatSpecific() {}
    open fun onMoreClicked() {}
    open fun syncFriendProfile() {}
    open fun onBindChatSpecificViews() {}
    open fun onResumeChatSpecific() {}
    open fun onGroupMemberCacheMiss(chatId: Int, sendId: Int) {}
    /**
     * Called on the database worker thread from storePushedMessages, once for each incoming
     * message whose resolved name is blank, so an override must not touch views directly.
     */
    open fun onIncomingSenderInfoInsufficient(chatId: Int, sendId: Int) {}
    /**
     * Needs tvTitle, so it runs after bindViews in onCreate; a blank chatTitle gives the fixed
     * fallback label and anything else goes through shortenText.
     */
    open fun applyInitialTitle() {
        tvTitle.text = if (chatTitle.isBlank()) "聊天" else shortenText(chatTitle)
    }
    /**
     * Called at the end of every showPlusDrawer call, including one that hides a drawer that is
     * already hidden.
     */
    open fun onPlusDrawerVisibilityChanged(visible: Boolean) {}
    open fun onMultiSelectModeChanged(enabled: Boolean) {}
    /**
     * Each item added here becomes a text cell after the four shared drawer entries; a click on it
     * closes the drawer and passes the item id to onChatSpecificPlusMenuItemClicked.
     */
    open fun addChatSpecificPlusMenuItems(menu: Menu) {}
    open fun onChatSpecificPlusMenuItemClicked(itemId: Int): Boolean = false
    /**
     * Name stored on outgoing pending rows: the user's name when it is not blank, else the fixed
     * fallback.
     */
    open fun mySendUserNameForOutgoing(): String = UserManager.name?.takeIf { it.isNotBlank() } ?: "我"
    /**
     * Non-blank values from the push win over the ones stored with the message: with payloadName
     * blank and initialName "A", the name is "A". The default ignores isMine, chatId and sendId,
     * and it runs on the database worker thread.
     */
    open fun resolveSenderInfoForIncomingMessage(
        isMine: Boolean, chatId: Int, sendId: Int, initialName: String?, initialAvatar: String?,
        payloadName: String?, payloadAvatar: String?
    ): Pair<String?, String?> = Pair(
        payloadName?.takeIf { it.isNotBlank() } ?: initialName,
        payloadAvatar?.takeIf { it.isNotBlank() } ?: initialAvatar
    )
    /**
     * Called on the database worker thread after the batch is written and before its list rows are
     * built.
     */
    open fun onPushedMessagesReceived(messages: List<Message>) {}
    open fun loadAndCacheGroupMembers() {}
    open fun shouldRefreshUserInfoCache(): Boolean = false
    open fun refreshMessagesWithCache() {}

    // ---- state ----
    var chatId = 0
    /**
     * 1 by default; upsertUserInfoAndBackfillMessages treats 2 as a group and then also fills the
     * group-member cache.
     */
    var chatType = 1
    var chatTitle = ""
    /**
     * Friend user id for a one-to-one chat; without a chatId a positive value makes onCreate
     * create the session, and it is the target of the friend request sent from the verify tip.
     */
    var receiverId = 0
    var friendAvatarUrl: String? = null
    /**
     * Offered to the friend-request screen, with chatTitle used when this is null.
     */
    var friendDisplayName: String? = null
    /**
     * Rows for the adapter, which receives this list object in bindViews; each change here is
     * followed by a notify call on the adapter.
     */
    val items = ArrayList<UiChatMessage>()
    /**
     * These lateinit values are set in bindViews; any access before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ChatMessageAdapter
    lateinit var tvTitle: TextView
    lateinit var rvMessages: RecyclerView
    lateinit var llInput: View
    lateinit var etInput: EditText
    lateinit var btnSend: View
    lateinit var ivPlus: View
    lateinit var tvRecordingTip: TextView
    /**
     * This and the other nullable views are read with ?. or as?, since findViewById gives null
     * when the layout has no view with that id.
     */
    var llPlusDrawer: View? = null
    /**
     * Drawer state used by the plus button to toggle; in this class only showPlusDrawer writes it.
     */
    var isPlusDrawerVisible = false
    var llAnnouncementBanner: View? = null
    var tvAnnouncementPreview: TextView? = null
    var llGroupDisbandedBanner: View? = null
    var tvGroupDisbandedTip: TextView? = null
    private var llMultiSelectBar: View? = null
    private var tvFriendVerifyBanner: View? = null
    /**
     * Main-looper handler that runs the recording timer; onDestroy removes all its callbacks.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Taken from elapsedRealtime when recording starts, so wall-clock changes do not shift it.
     */
    var recordingStartElapsed = 0L
    /**
     * Set before an older-page request; while it is true, loadOlderHistory sends nothing more.
     */
    var isLoadingOlder = false
    /**
     * One-shot local id that the next scrollToBottom keeps at the top of the screen instead of
     * jumping to the newest message.
     */
    private var keepInViewId: Long? = null
    /**
     * True between enterMultiSelectMode and exitMultiSelectMode; a forward chosen in this state is
     * sent as one merged record.
     */
    var isMultiSelectMode = false
    /**
     * Path and local id of the voice last handed to playVoice.
     */
    var playingVoicePath: String? = null
    var playingVoiceLocalId: Long? = null
    /**
     * Not assigned in this class; onDestroy detaches the listener and unbinds only when isBound is
     * true, since unbindService throws IllegalArgumentException for a connection that is not
     * bound.
     */
    @JvmField var messageService: MessageService? = null
    @JvmField var isBound = false
    /**
     * Removed from the service in onDestroy before unbinding, so pushes stop reaching a destroyed
     * screen.
     */
    @JvmField val messageListener = ChatRoomMessageListener(this)
    private val serviceConnection = ChatRoomServiceConnection(this)
    val voiceToTextThrottleMap = mutableMapOf<Int, Long>()
    val VOICE_TO_TEXT_THROTTLE_MS = 3000L
    /**
     * Stopped in onDestroy so playback ends with the screen.
     */
    private val voicePlayer = VoicePlayer()
    /**
     * Recorder for hold-to-talk; onDestroy cancels any recording still running.
     */
    private val audioRecorder = AudioRecorderUtils()
    /**
     * Posted on mainHandler when recording starts and removed when it stops or the screen is
     * destroyed.
     */
    private val recordingTimerTask = RecordingTimerTask(this)
    /**
     * Non-null only while a recording runs; stopVoiceRecording clears it first, so a second stop
     * returns at once.
     */
    private var recordingFile: File? = null
    /**
     * File the camera writes into; onTakePictureResult reads it and clears it.
     */
    private var cameraFile: File? = null
    /**
     * Server ids saved by forwardMessages and sent once the target picker returns a chat.
     */
    private var forwardIds: List<Int> = emptyList()
    /**
     * The open long-press popup; a new long press or onDestroy dismisses it first.
     */
    private var messageActionMenu: MessageActionMenu? = null

    // ---- launchers; ChatRoomResultCallback routes each result to the handler of its branch ----
    @Suppress("UNCHECKED_CAST")
    private fun <O> resultCallback(branch: Int) = ChatRoomResultCallback(this, branch) as ActivityResultCallback<O>
    /**
     * Launchers are property initializers, so they register before onCreate, as
     * registerForActivityResult requires of an activity not yet started. Each passes its own
     * branch number to ChatRoomResultCallback, and the result type follows the contract: an
     * ActivityResult, a permission Boolean, a picked Uri or null, or the capture's success
     * Boolean.
     */
    val forwardSelectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultCallback(0))
    val requestCameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(1))
    val requestRecordPermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(2))
    val requestImagePermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(3))
    val requestVideoPermission = registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(4))
    /**
     * GetContent gives null when the user backs out; onPickFileResult returns on null.
     */
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), resultCallback<Uri?>(5))
    val pickVideoLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), resultCallback<Uri?>(6))
    val pickFileLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), resultCallback<Uri?>(7))
    val orderSchedulingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultCallback(8))
    /**
     * TakePicture writes into the Uri it is launched with, so takePicture sets cameraFile before
     * launching.
     */
    val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), resultCallback(9))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)
        // The id comes from "chat_id", then "chatId", else 0, which means no session yet.
        chatId = intent.getIntExtra("chat_id", intent.getIntExtra("chatId", 0))
        // A subclass's fixed type overrides the intent extra.
        chatType = expectedChatType ?: intent.getIntExtra("chat_type", 1)
        chatTitle = intent.getStringExtra("chat_title") ?: ""
        receiverId = intent.getIntExtra("receiver_id", 0)
        friendAvatarUrl = fixUrl(intent.getStringExtra("avatar_url"))
        // bindViews has to come before the two hooks below, since they use the lateinit views it
        // sets.
        bindViews()
        onBindChatSpecificViews()
        applyInitialTitle()
        // An enabled callback takes every back press away from the default handling;
        // ChatRoomFilter kind 0 receives the callback itself.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ChatRoomFilter(this@ChatRoomActivity, 0).invoke(this)
            }
        })
        // BIND_AUTO_CREATE starts the service if needed; onDestroy releases this binding.
        bindService(Intent(this, MessageService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        // Cached rows are shown first, then the newest server page is requested with cursor 0,
        // where loadOlderHistory passes the oldest server id.
        if (chatId > 0) {
            loadLocalMessages()
            refreshFromNetwork(false)
        } else if (receiverId > 0) {
            // Opened for a friend without a session yet: the session is created first.
            showLoading()
            NetworkManager.createChat(receiverId, CreateChatSessionCallback(this))
        }
        // Runs last, after the views, the title and the first loads are set up.
        initChatSpecific()
    }

    private fun bindViews() {
        tvTitle = findViewById(R.id.tv_title)
        rvMessages = findViewById(R.id.rv_messages)
        llInput = findViewById(R.id.ll_input)
        etInput = findViewById(R.id.et_input)
        btnSend = findViewById(R.id.btn_send)
        ivPlus = findViewById(R.id.iv_plus)
        tvRecordingTip = findViewById(R.id.tv_recording_tip)
        llPlusDrawer = findViewById(R.id.ll_plus_drawer)
        llAnnouncementBanner = findViewById(R.id.ll_announcement_banner)
        tvAnnouncementPreview = findViewById(R.id.tv_announcement_preview)
        llGroupDisbandedBanner = findViewById(R.id.ll_group_disbanded_banner)
        tvGroupDisbandedTip = findViewById(R.id.tv_group_disbanded_tip)
        llMultiSelectBar = findViewById(R.id.ll_multi_select_bar)
        tvFriendVerifyBanner = findViewById(R.id.tv_friend_verify_banner)

        findViewById<View>(R.id.iv_back).setOnClickListener(ChatRoomClickListener(this, 0))
        findViewById<View>(R.id.iv_more).setOnClickListener(ChatRoomClickListener(this, 1))
        btnSend.setOnClickListener(ChatRoomClickListener(this, 11))
        ivPlus.setOnClickListener(ChatRoomClickListener(this, 2))
        // Whitespace-only input counts as empty: the send button shows only for real text.
        etInput.doAfterTextChanged { editable ->
            val isNotEmpty = !editable.isNullOrBlank()
            btnSend.visibility = if (isNotEmpty) View.VISIBLE else View.GONE
            ivPlus.visibility = if (isNotEmpty) View.GONE else View.VISIBLE
        }
        val tvHoldToTalk = findViewById<TextView>(R.id.tv_hold_to_talk)
        findViewById<View>(R.id.iv_voice).setOnClickListener(ChatRoomClickListener(this, 12))
        tvHoldToTalk.setOnTouchListener(ChatTouchListener(1, this, tvHoldToTalk))

        findViewById<View>(R.id.tv_plus_album).setOnClickListener(ChatRoomClickListener(this, 3))
        findViewById<View>(R.id.tv_plus_video).setOnClickListener(ChatRoomClickListener(this, 4))
        findViewById<View>(R.id.tv_plus_camera).setOnClickListener(ChatRoomClickListener(this, 5))
        findViewById<View>(R.id.tv_plus_file).setOnClickListener(ChatRoomClickListener(this, 8))

        findViewById<View>(R.id.btn_multi_cancel).setOnClickListener(ChatRoomClickListener(this, 6))
        findViewById<View>(R.id.btn_multi_delete).setOnClickListener(ChatRoomClickListener(this, 7))
        findViewById<View>(R.id.btn_multi_forward).setOnClickListener(ChatRoomClickListener(this, 9))
        tvFriendVerifyBanner?.setOnClickListener(ChatRoomClickListener(this, 10))

        // The adapter reads isGroupChat here, so an override must give its final value already
        // during onCreate.
        adapter = ChatMessageAdapter(this, isGroupChat, items)
        rvMessages.layoutManager = LinearLayoutManager(this)
        rvMessages.adapter = adapter
        // When the list gets shorter (the keyboard opens), the newest message stays in view.
        rvMessages.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) rvMessages.post(ChatRoomAction(this, 11))
        }
        // Reaching the top of the list loads the next older page from the server.
        rvMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This fires on every upward scroll event while at the top; the isLoadingOlder
                // check in loadOlderHistory stops repeated requests.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) loadOlderHistory()
            }
        })
    }

    // ---- ChatRoomClickListener codes ----
    fun onPlusClicked() = showPlusDrawer(!isPlusDrawerVisible)
    /**
     * Album and video differ only in the permission asked for and the MediaPermissionLambda kind.
     */
    fun onAlbumClicked() = MediaPermissionLambda(this, mediaPermission(true), 0).invoke()
    fun onVideoClicked() = MediaPermissionLambda(this, mediaPermission(false), 1).invoke()
    /**
     * The clicked view is both the icon to swap and the view argument; it must be an ImageView or
     * the cast throws ClassCastException.
     */
    fun onVoiceSwitchClicked(view: View) = handleIconClick(this, findViewById(R.id.tv_hold_to_talk), view as ImageView, view)

    fun forwardSelectedMessages() {
        // Selected ids are matched against localId cut to Int; forwardMessages then drops any row
        // without a positive server id, such as a pending message.
        val ids = adapter.getSelectedIds()
        forwardMessages(items.filter { it.localId.toInt() in ids })
    }

    override fun onResume() {
        super.onResume()
        if (chatId > 0) {
            // Marks this chat as the open one and clears its notification state; onPause clears
            // the open chat again.
            MessageServiceHelper.setCurrentOpenChat(this, chatId)
            MessageServiceHelper.clearNotificationState(this, chatId)
            // Every resume with a session marks the chat read on the server.
            NetworkManager.markMessageRead(chatId)
            // A cleared chat empties the list without reading the database; only otherwise does a
            // modified flag reload it, so at most one of the two acts per resume.
            if (ChatStateStore.consumeChatClearedIfNeeded(this, chatId)) {
                items.clear()
                adapter.notifyDataSetChanged()
            } else if (ChatStateStore.consumeChatMessagesModifiedIfNeeded(this, chatId)) {
                loadLocalMessages()
            }
            // When a reload was just queued, this checks the old list; a miss leaves the request
            // set, and onLocalMessagesLoaded tries again on the new one.
            applyPendingScroll()
        }
        // The subclass hook runs even when chatId is 0.
        onResumeChatSpecific()
    }

    override fun onPause() {
        super.onPause()
        MessageServiceHelper.clearCurrentOpenChat(this)
        // The chat was read here: the service's sessions, which the main screen's badge counts, are fetched again.
        MessageServiceHelper.refreshSessionsFromService(this)
    }

    override fun onDestroy() {
        // Teardown order: the popup, all pending handler posts, playback and recording stop before
        // the service listener is detached and super runs.
        messageActionMenu?.dismissPopup()
        mainHandler.removeCallbacksAndMessages(null)
        voicePlayer.stop()
        audioRecorder.cancelRecord()
        if (isBound) {
            // The listener is removed before unbinding so the service stops calling into this
            // activity.
            messageService?.removeMessageListener(messageListener)
            unbindService(serviceConnection)
            isBound = false
        }
        super.onDestroy()
    }

    // ---- helpers others call ----
    fun fixUrl(url: String?): String? = UrlUtils.fixUrl(url)

    /**
     * Adding 0.5 rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32
     * px.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    fun scrollToBottom() {
        // A kept message wins over the bottom; keepInViewId is cleared either way, and a null or
        // unlisted id falls through to the last item.
        val keep = items.indexOfFirst { it.localId == keepInViewId }
        keepInViewId = null
        // Offset 0 puts that message at the top edge of the list.
        if (keep >= 0) (rvMessages.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(keep, 0)
        else if (items.isNotEmpty()) rvMessages.scrollToPosition(items.size - 1)
    }

    /** Runs a database task on the rooms' worker thread; a failure is only logged. */
    fun safeDbExecute(block: () -> Unit) {
        // One single-thread executor serves all rooms, so tasks run in the order queued: a pending
        // row's insert, queued when it is shown, runs before the saveMessageStatus queued after
        // the send reply.
        dbExecutor.execute {
            try {
                block()
            } catch (e: Exception) {
                AppLogger.e("A1a1", "ChatRoomActivity db task failed", e)
            }
        }
    }

    /**
     * Looked up from the app database on each call.
     */
    private fun messageDao(): MessageDao = DatabaseManager.getDatabase(this).messageDao()

    // ---- loading ----
    fun loadLocalMessages() {
        // Returns without any work until a session exists.
        if (chatId <= 0) return
        safeDbExecute(ChatRoomAction(this, 5)::run)
    }

    /** Worker-thread part of loadLocalMessages (ChatRoomAction 5). */
    fun readLocalMessages() {
        // Rows are converted with toUi and deduplicated by localId, keeping the first of any
        // repeats.
        val list = deduplicateUiMessages(messageDao().getMessagesByChatId(chatId).map { toUi(it) })
        // The finished list goes back to the UI thread; items is not touched on the worker.
        runOnUiThread(ChatRoomListTask(this, list, 1))
    }

    fun onLocalMessagesLoaded(scroll: Boolean, list: List<UiChatMessage>) {
        // The whole list is replaced rather than merged.
        items.clear()
        items.addAll(mapMessagesBeforeAppend(list))
        // The tip is rebuilt without its own notify, since notifyDataSetChanged follows.
        recomputeLatestRejectHint(false)
        // The subclass hook sees the new items before the adapter is told.
        onLocalMessagesLoadedAndDisplayed()
        adapter.notifyDataSetChanged()
        // Only callers that pass scroll jump to the bottom.
        if (scroll) scrollToBottom()
        // The server's list follows and ends with scrollToBottom: a message asked for stays in view over it.
        keepInViewId = applyPendingScroll()
    }

    fun refreshFromNetwork(isPolling: Boolean) {
        if (chatId <= 0) return
        // isPolling goes to the callback unchanged.
        NetworkManager.getChatHistory(chatId, 0, RefreshFromNetworkCallback(this, isPolling))
    }

    private fun loadOlderHistory() {
        // The oldest row with a positive server id is the cursor; pending rows with negative ids
        // are skipped, and an empty list or one with only pending rows loads nothing.
        val oldestId = items.firstOrNull { it.id > 0 }?.id?.toInt() ?: return
        if (isLoadingOlder || chatId <= 0) return
        // Set before the request, so scroll events arriving meanwhile are ignored.
        isLoadingOlder = true
        NetworkManager.getChatHistory(chatId, oldestId, LoadOlderHistoryCallback(this))
    }

    /** Scrolls to, and flashes, a message or the first message of a date asked for by another screen. */
    fun applyPendingScroll(): Long? {
        val byId = pendingScrollToMessageId
        val byDate = pendingScrollToDate
        // A message id wins over a date when both are set for this chat; a request for another
        // chat gives null and stays pending.
        val index = when {
            byId != null && byId.first == chatId -> items.indexOfFirst { it.localId == byId.second.toLong() }
            // The first message whose creation time, formatted as yyyy-MM-dd, equals the requested
            // day string is chosen.
            byDate != null && byDate.first == chatId ->
                items.indexOfFirst { DateUtils.formatMillisToDate(it.createdAtMillis, "yyyy-MM-dd") == byDate.second }
            else -> return null
        }
        // When nothing matches yet, both requests stay set so a later load can try again.
        if (index < 0) return null
        // Both requests are cleared together once one is met.
        pendingScrollToMessageId = null
        pendingScrollToDate = null
        // highlightPosition plus notifyItemChanged makes the adapter redraw that row highlighted.
        adapter.highlightPosition = index
        (rvMessages.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        adapter.notifyItemChanged(index)
        // The returned local id lets onLocalMessagesLoaded keep this row in view over the later
        // scroll to the bottom.
        return items[index].localId
    }

    // ---- conversions between the server, the local database and the list ----
    fun toLocal(m: Message, chatId: Int): LocalMessage? {
        // Only messages with a server id are stored; others give null and mapNotNull drops them.
        if (m.id <= 0) return null
        var content = m.content
        var mediaPath: String? = null
        var fileName: String? = null
        var fileSize = 0L
        var duration = 0
        when (m.msgType) {
            2 -> {
                val file = m.contentInfo?.file
                // File fields prefer contentInfo (url, then path, then filePath) and fall back to
                // the content read as JSON; runCatching turns non-JSON content into null. Example:
                // content {"url":"u","name":"n","size":5} with no contentInfo gives mediaPath u,
                // fileName n and fileSize 5.
                val json = runCatching { JsonParser.parseString(m.content).asJsonObject }.getOrNull()
                mediaPath = file?.url ?: file?.path ?: file?.filePath ?: json?.get("url")?.asString
                fileName = file?.getCleanFileName() ?: json?.get("name")?.asString
                fileSize = file?.fileSize ?: json?.get("size")?.asLong ?: 0L
            }
            8 -> {
                // Voice fields come from contentInfo only; a missing voice gives 0 for duration
                // and size.
                val voice = m.contentInfo?.voice
                mediaPath = voice?.path
                duration = voice?.duration ?: 0
                fileSize = voice?.size ?: 0L
            }
            // A chat record is shown from {"title", "content": <records JSON>}.
            5 -> if (content?.trim()?.startsWith("[") == true) {
                // Only content that starts with "[" after trimming is wrapped; other chat-record
                // content is stored as it arrived.
                content = JsonObject().apply {
                    addProperty("title", m.contentInfo?.message?.title ?: "聊天记录")
                    addProperty("content", m.content)
                }.toString()
            }
        }
        // An own message whose receiver reports deletion code 1 or 2 is stored as failed with that
        // code as failReason, the same codes inferFailReasonFromError gives; every other message
        // is stored as sent with failReason 0.
        val rejected = m.sendId == UserManager.userId && (m.isDeletedByReceiver == 1 || m.isDeletedByReceiver == 2)
        return LocalMessage(
            id = m.id,
            chatId = m.chatId?.takeIf { it > 0 } ?: chatId,
            msgType = m.msgType,
            content = content,
            sendId = m.sendId,
            receiverId = m.receiverId ?: 0,
            createdAt = DateUtils.parseDateToMillis(m.createdAt),
            sendUserName = m.senderName,
            avatarUrl = fixUrl(m.senderAvatar),
            isRevoked = m.isRevoked || m.revokeTime != null,
            isRead = m.isRead,
            voiceUnread = m.voiceUnread,
            mediaPath = mediaPath,
            duration = duration,
            fileSize = fileSize,
            fileName = fileName,
            failReason = if (rejected) m.isDeletedByReceiver else 0,
            status = if (rejected) 2 else 1
        )
    }

    /** Stored status 0 is sending, 1 sent, 2 failed; the list shows 1 as sending and 2 as failed. */
    fun toUi(m: LocalMessage): UiChatMessage = UiChatMessage(
        localId = m.id.toLong(),
        type = m.msgType,
        msgType = m.msgType,
        content = m.content ?: "",
        isMine = m.sendId == UserManager.userId,
        createdAtMillis = m.createdAt,
        avatarUrl = fixUrl(m.avatarUrl),
        sendUserName = m.sendUserName,
        mediaPath = m.mediaPath,
        durationSeconds = m.duration,
        isRevoked = m.isRevoked,
        sendId = m.sendId,
        fileName = m.fileName,
        fileSize = m.fileSize,
        failReason = m.failReason,
        sendState = when (m.status) { 0 -> 1; 2 -> 2; else -> 0 },
        uuid = m.uuid,
        isRead = m.isRead,
        voiceUnread = m.voiceUnread
    )

    /** Keeps a local file already recorded for a message when the server copy only has its URL. */
    fun preserveMyLocalMedia(list: List<LocalMessage>, dao: MessageDao): List<LocalMessage> {
        // Only file (2) and voice (8) rows are looked up; a stored path is kept when it differs
        // from the incoming one and that file still exists on disk, so the local copy keeps being
        // used.
        val stored = dao.getMessagesByIds(list.filter { it.msgType == 2 || it.msgType == 8 }.map { it.id })
            .associateBy { it.id }
        return list.map { m ->
            val localPath = stored[m.id]?.mediaPath
            if (localPath != null && localPath != m.mediaPath && File(localPath).exists()) m.copy(mediaPath = localPath) else m
        }
    }

    /** Drops pending rows that the server list now holds as real messages this device hasn't stored yet. */
    fun reconcileTempMessagesWithServer(list: List<LocalMessage>, dao: MessageDao) {
        val myId = UserManager.userId
        val known = dao.getMessagesByIds(list.map { it.id }).map { it.id }.toHashSet()
        // Messages from this user that the database does not hold yet; only these can be the
        // server copy of a pending row.
        val fresh = list.filter { it.sendId == myId && it.id !in known }.toMutableList()
        for (temp in dao.getTempMessagesByChatId(chatId)) {
            // Rows with a positive id are not pending and are left alone.
            if (temp.id > 0) continue
            // The first fresh message of the same type with the same text, or with the same
            // fileName when the pending row has one, counts as its server copy.
            val sent = fresh.firstOrNull {
                it.msgType == temp.msgType && (it.content == temp.content || (temp.fileName != null && it.fileName == temp.fileName))
            } ?: continue
            // Removing the match lets each server message account for one pending row only: two
            // pending "hi" rows need two fresh "hi" messages before both are deleted.
            fresh.remove(sent)
            dao.deleteById(temp.id)
        }
    }

    /**
     * Keeps the first message for each localId, in list order.
     */
    fun deduplicateUiMessages(list: List<UiChatMessage>): List<UiChatMessage> = list.distinctBy { it.localId }

    // ---- pushes ----
    fun processPushedMessages(messages: List<Message>) {
        // Conversion and storage run on the database worker, not on the thread that delivered the
        // push.
        safeDbExecute(ChatRoomListTask(this, messages, 0)::run)
    }

    /** Worker-thread part of processPushedMessages (ChatRoomListTask 0): stores the pushed messages, then lists them. */
    fun storePushedMessages(messages: List<Message>) {
        val dao = messageDao()
        // Messages without a server id are dropped before storage, and file or voice rows keep an
        // existing local path.
        val locals = preserveMyLocalMedia(messages.mapNotNull { toLocal(it, chatId) }, dao)
        // insertAll is skipped for an empty batch.
        if (locals.isNotEmpty()) dao.insertAll(locals)
        onPushedMessagesReceived(messages)
        val ui = locals.map { local ->
            val m = messages.first { it.id == local.id }
            // Each stored row is paired with its push message by id, so the payload's name and
            // avatar can be offered to the resolver.
            val mine = local.sendId == UserManager.userId
            val (name, avatar) = resolveSenderInfoForIncomingMessage(
                mine, chatId, local.sendId, local.sendUserName, local.avatarUrl, m.sendUserName, m.avatarUrl
            )
            // Only incoming messages with a blank resolved name trigger the hook.
            if (!mine && name.isNullOrBlank()) onIncomingSenderInfoInsufficient(chatId, local.sendId)
            // The resolved avatar goes through fixUrl again.
            toUi(local).copy(sendUserName = name, avatarUrl = fixUrl(avatar))
        }
        // A new ArrayList is posted, so the UI thread gets its own list.
        runOnUiThread(ChatRoomHistoryRunnable(ArrayList(ui), this))
    }

    fun appendPushedMessages(ui: List<UiChatMessage>) {
        // Rows whose localId is already listed are skipped, so a push that repeats a refresh adds
        // nothing; an empty remainder returns before any notify or read marking.
        val existing = items.map { it.localId }.toHashSet()
        val fresh = mapMessagesBeforeAppend(ui.filter { it.localId !in existing })
        if (fresh.isEmpty()) return
        val start = items.size
        items.addAll(fresh)
        // A range insert at the old end leaves the existing rows unbound.
        adapter.notifyItemRangeInserted(start, fresh.size)
        scrollToBottom()
        // Incoming voice messages are downloaded in the background so a later tap can play a local
        // file.
        fresh.filter { it.type == 8 && !it.isMine }.forEach { cacheVoiceInBackground(it) }
        // Read marking happens only when something new was appended.
        NetworkManager.markMessageRead(chatId)
    }

    // ---- sending ----
    private fun newPendingMessage(msgType: Int, content: String, file: File? = null, duration: Int = 0): LocalMessage {
        val now = System.currentTimeMillis()
        // The temporary id is the negative of the clock's low 30 bits, so it is never positive and
        // never equals a server id; low bits 1000 give id -1000. Status 0 marks it as sending, and
        // the "-temp-" uuid lets later status updates find it.
        return LocalMessage(
            id = -(now and 0x3fffffff).toInt(),
            chatId = chatId,
            msgType = msgType,
            content = content,
            sendId = UserManager.userId,
            receiverId = receiverId,
            createdAt = now,
            sendUserName = mySendUserNameForOutgoing(),
            avatarUrl = UserManager.avatar,
            isRevoked = false,
            isRead = 1,
            mediaPath = file?.absolutePath,
            duration = duration,
            fileSize = file?.length() ?: 0L,
            fileName = file?.name,
            status = 0,
            uuid = "-temp-" + UUID.randomUUID()
        )
    }

    private fun showPendingMessage(local: LocalMessage) {
        // The insert is queued on the worker while the row appears in the list at once; the list
        // does not wait for the database.
        safeDbExecute { messageDao().insert(local) }
        onLocalMessageInserted(this, local)
    }

    private fun ensureChatCreated(): Boolean {
        // Every send path needs a session; without one a toast shows and nothing is queued.
        if (chatId > 0) return true
        ToastUtils.showText(this, "会话未创建")
        return false
    }

    fun sendText() {
        // The text is trimmed, so whitespace-only input sends nothing; the input is cleared before
        // the request.
        val text = etInput.text.toString().trim()
        if (text.isEmpty() || !ensureChatCreated()) return
        etInput.setText("")
        val pending = newPendingMessage(1, text)
        showPendingMessage(pending)
        // The uuid and temporary id let SendTextCallback find the pending row when the reply
        // comes; newPendingMessage always sets uuid, so !! holds.
        NetworkManager.sendMessage(chatId, text, 1, null, SendTextCallback(this, pending.uuid!!, pending.id))
    }

    /** Uploads a picked or captured image, video or file and sends it as msg_type 2. */
    fun sendFileMessage(file: File) {
        if (!ensureChatCreated()) return
        // The pending row carries the local file's path, size and name while the upload runs.
        val pending = newPendingMessage(2, "", file)
        showPendingMessage(pending)
        // The upload comes before any send; FileUploadCallback gets the same uuid and temporary id
        // as the pending row.
        OssUploader.uploadFile(this, file, UserManager.userId, chatId = chatId,
            callback = FileUploadCallback(file, this, pending.uuid!!, pending.id))
    }

    /** Uploads a recorded voice file and sends it through sendVoiceV2. */
    fun sendVoiceMessage(file: File, durationSeconds: Int) {
        if (!ensureChatCreated()) return
        // The duration is the whole seconds measured by stopVoiceRecording.
        val pending = newPendingMessage(8, "", file, durationSeconds)
        showPendingMessage(pending)
        OssUploader.uploadFile(this, file, UserManager.userId, duration = durationSeconds, chatId = chatId,
            callback = VoiceUploadCallback(file, this, pending.uuid!!, pending.id))
    }

    /** Status 1 is sent and 2 failed. A message id above 0 replaces the pending row's temporary id. */
    fun updateMessageStatus(uuid: String, tempId: Int, msgId: Int, status: Int, failReason: Int?) {
        // The same update runs twice: ChatRoomDeliveryTask with one argument order goes to the
        // database worker, with the other to the UI thread, so the database and the list change
        // independently.
        safeDbExecute(ChatRoomDeliveryTask(this, failReason, uuid, msgId, status, tempId)::run)
        runOnUiThread(ChatRoomDeliveryTask(this, msgId, failReason, status, uuid, tempId))
    }

    /** Database part of updateMessageStatus (ChatRoomDeliveryTask branch 0). */
    fun saveMessageStatus(uuid: String, tempId: Int, msgId: Int, status: Int, failReason: Int?) {
        val dao = messageDao()
        // A row that can't be found by uuid ends the update.
        val row = dao.getMessageByUuid(uuid) ?: return
        // The row is deleted and inserted again because its id may change: a positive msgId
        // replaces the temporary id, otherwise the old id stays, and a null failReason keeps the
        // stored one.
        dao.deleteById(row.id)
        dao.insert(row.copy(id = if (msgId > 0) msgId else row.id, status = status, failReason = failReason ?: row.failReason))
    }

    /** List part of updateMessageStatus (ChatRoomDeliveryTask branch 1). */
    fun showMessageStatus(uuid: String, tempId: Int, msgId: Int, status: Int, failReason: Int?) {
        // The row is found by uuid or by the temporary id.
        val index = items.indexOfFirst { it.uuid == uuid || it.localId == tempId.toLong() }
        if (index < 0) return
        // If the server copy is already listed under msgId, the pending row is removed instead of
        // updated, so the message is not shown twice.
        if (msgId > 0 && items.any { it.localId == msgId.toLong() }) {
            // A refresh already listed the server copy of this message.
            items.removeAt(index)
            adapter.notifyItemRemoved(index)
            return
        }
        val item = items[index]
        // Status 1 shows as sent (sendState 0) and any other status as failed (2): msgId 57 with
        // status 1 turns a pending row into localId 57, sent.
        items[index] = item.copy(
            localId = if (msgId > 0) msgId.toLong() else item.localId,
            sendState = if (status == 1) 0 else 2,
            failReason = failReason ?: item.failReason
        )
        adapter.notifyItemChanged(index)
        // The verify tip is rebuilt, since this row may now be the newest failure with reason 1.
        recomputeLatestRejectHint(true)
    }

    /** 1: the receiver no longer has this user as a friend, 2: the receiver refuses messages, 0: other. */
    fun inferFailReasonFromError(error: String): Int = when {
        // Matched on the Chinese text of the server error; any other wording gives 0.
        error.contains("好友") -> 1
        error.contains("拒收") || error.contains("黑名单") -> 2
        else -> 0
    }

    /**
     * Puts the friend-verify tip after the newest own message that failed because the receiver
     * deleted this user, replacing any earlier tip.
     */
    fun recomputeLatestRejectHint(notify: Boolean) {
        // Old tip rows are removed first, so at most one exists.
        val removed = items.removeAll { it.systemAction == MessageTipType.SEND_FRIEND_VERIFY }
        // Only own failed messages with failReason 1 count, and the tip goes right after the last
        // one.
        val index = items.indexOfLast { it.isMine && it.sendState == 2 && it.failReason == 1 }
        if (index >= 0 && !isGroupChat) {
            // The tip uses Long.MIN_VALUE as its localId, which no server or temporary id reaches,
            // and takes its time from the failed message.
            items.add(index + 1, UiChatMessage(
                localId = Long.MIN_VALUE, msgType = 0,
                content = "对方开启了好友验证，你还不是他（她）好友。请先发送好友验证请求，对方验证通过后，才能聊天。发送好友验证",
                isMine = false, createdAtMillis = items[index].createdAtMillis, avatarUrl = null, sendUserName = null,
                sendState = 0, systemAction = MessageTipType.SEND_FRIEND_VERIFY, systemActionUserId = receiverId
            ))
        }
        // Notifies only when asked to and when a tip was removed or added.
        if (notify && (removed || index >= 0)) adapter.notifyDataSetChanged()
    }

    fun updateFriendVerifyBanner(rejected: Boolean) {
        // Group chats never show the banner.
        tvFriendVerifyBanner?.visibility = if (rejected && !isGroupChat) View.VISIBLE else View.GONE
    }

    // ---- voice ----
    private fun startVoiceRecording() {
        // Needs a session; each recording goes into a new timestamped .m4a file in the cache
        // directory.
        if (!ensureChatCreated()) return
        val file = File(cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        // If the recorder can't start, nothing else is set, so a later stop finds no recordingFile
        // and does nothing.
        if (!audioRecorder.startRecord(file)) {
            ToastUtils.showText(this, "录音失败")
            return
        }
        recordingFile = file
        recordingStartElapsed = SystemClock.elapsedRealtime()
        tvRecordingTip.visibility = View.VISIBLE
        mainHandler.post(recordingTimerTask)
    }

    private fun stopVoiceRecording(send: Boolean) {
        // The timer and tip are cleared first, even when no recording is active.
        mainHandler.removeCallbacks(recordingTimerTask)
        tvRecordingTip.visibility = View.GONE
        val file = recordingFile ?: return
        recordingFile = null
        if (!send) {
            audioRecorder.cancelRecord()
            return
        }
        // stopRecord gives milliseconds; under 1000 ms the file is deleted and nothing is sent.
        val millis = audioRecorder.stopRecord()
        if (millis < 1000L) {
            file.delete()
            ToastUtils.showText(this, "说话时间太短")
            return
        }
        // Seconds are truncated: 2999 ms is sent as 2.
        sendVoiceMessage(file, (millis / 1000L).toInt())
    }

    fun playVoice(path: String, message: UiChatMessage?) {
        val seconds = message?.durationSeconds ?: 0
        // Minutes and two-digit seconds: 75 s gives "1:15", and a null message gives "0:00".
        val durationText = String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
        playingVoicePath = path
        playingVoiceLocalId = message?.localId
        voicePlayer.play(path, VoicePlaybackCallback(this, message, message?.localId, path, durationText))
    }

    private fun findVoiceHolder(localId: Long?, path: String?): ChatFileViewHolder? {
        // Only the rows on screen are searched; a row matches by its tagged local id when one is
        // given, else by its tagged file path, and a holder of another type gives null.
        for (i in 0 until rvMessages.childCount) {
            val child = rvMessages.getChildAt(i)
            val matches = if (localId != null) child.getTag(R.id.tag_message_local_id) == localId
            else child.getTag(R.id.tag_voice_file_path) == path
            if (matches) return rvMessages.getChildViewHolder(child) as? ChatFileViewHolder
        }
        return null
    }

    fun updateVoiceProgressUI(localId: Long?, path: String?, progress: Float, text: String) {
        val holder = findVoiceHolder(localId, path) ?: return
        holder.sizeView.text = text
        holder.actionArea?.let {
            // The fill width is the progress area's width times progress, so 200 px at 0.25 gives
            // 50 px; a missing progress area gives 0.
            it.layoutParams.width = ((holder.progressArea?.width ?: 0) * progress).toInt()
            it.requestLayout()
        }
    }

    fun resetVoiceProgressUI(localId: Long?, path: String?, durationText: String?, notifyItem: Boolean) {
        val holder = findVoiceHolder(localId, path) ?: return
        holder.sizeView.text = durationText
        holder.actionArea?.let {
            it.layoutParams.width = 0
            it.requestLayout()
        }
        if (notifyItem) adapter.notifyItemChanged(holder.bindingAdapterPosition)
    }

    fun markVoiceReadAndRefresh(message: UiChatMessage) {
        // Only incoming voice messages still marked unread (1) change; they become 2 in the list
        // and in the database.
        if (message.isMine || message.voiceUnread != 1) return
        val index = items.indexOfFirst { it.localId == message.localId }
        if (index >= 0) {
            items[index] = items[index].copy(voiceUnread = 2)
            adapter.notifyItemChanged(index)
        }
        // The database write happens even when the row is no longer listed.
        safeDbExecute { messageDao().markVoiceReadById(message.localId.toInt()) }
    }

    /** Downloads a received voice into the cache so the next tap plays the local copy. */
    fun cacheVoiceInBackground(message: UiChatMessage) {
        val path = message.mediaPath
        // Nothing is fetched when there is no path or the path is already a local file.
        if (path.isNullOrBlank() || File(path).exists()) return
        // The path is turned into a signed URL first, which VoiceCacheLambda receives.
        OssUrlSigner.resolveUrl(this, path, callback = VoiceCacheLambda(path, this, message))
    }

    fun downloadAndCacheVoice(message: UiChatMessage, rawUrl: String, signedUrl: String?, isRetry: Boolean) {
        // A blank signed URL ends the attempt quietly.
        if (signedUrl.isNullOrBlank()) return
        NetworkManager.downloadVoiceFile(signedUrl, DownloadAndCacheVoiceCallback(message, this, signedUrl, isRetry, rawUrl))
    }

    fun guessVoiceExtension(mimeType: String?, url: String, data: ByteArray): String {
        // Up to the first 12 bytes are read as ISO-8859-1 so each byte maps to one char; shorter
        // data uses what there is.
        val head = String(data.copyOfRange(0, minOf(12, data.size)), Charsets.ISO_8859_1)
        return when {
            // An amr MIME type or header wins, then RIFF, OggS and ID3 headers, then "ftyp" at
            // bytes 4 to 7, then the URL's extension before any query if it is a known audio one,
            // else m4a. Unknown bytes with a URL ending ".MP3?x=1" give mp3.
            mimeType?.contains("amr") == true || head.startsWith("#!AMR") -> "amr"
            head.startsWith("RIFF") -> "wav"
            head.startsWith("OggS") -> "ogg"
            head.startsWith("ID3") -> "mp3"
            head.length >= 8 && head.substring(4, 8) == "ftyp" -> "m4a"
            else -> url.substringBefore('?').substringAfterLast('.', "").lowercase(Locale.ROOT)
                .takeIf { it in listOf("m4a", "mp3", "aac", "amr", "wav", "ogg") } ?: "m4a"
        }
    }

    fun requestVoiceToTextWithRetry(messageId: Int, retryCount: Int) {
        // The message id and retryCount go to the callback.
        NetworkManager.voiceToText(chatId, messageId, VoiceToTextRetryCallback(this, messageId, retryCount))
    }

    // ---- files ----
    fun previewFile(path: String, fileName: String) {
        // A local file opens through the app's FileProvider, a remote document goes to the
        // document preview with its URL through fixUrl, and any other remote path is signed first.
        val local = File(path)
        if (local.exists()) {
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the file.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", local)
            runOnUiThread(FileTaskRunnable(this, uri.toString(), fileName))
        } else if (isDocumentPath(path, fileName)) {
            DocPreviewLauncher.openDocPreview(this, fixUrl(path), fileName)
        } else {
            OssUrlSigner.resolveUrl(this, path) { FileActionCallback(path, this, fileName).invoke(it) }
        }
    }

    fun downloadFile(path: String, fileName: String) {
        // A local copy is saved on a new thread; a remote one is signed and then downloaded.
        if (File(path).exists()) {
            Thread(FileTaskRunnable(path, this, fileName)).start()
        } else {
            OssUrlSigner.resolveUrl(this, path, callback = SignedUrlDownloadCallback(path, fileName, this))
        }
    }

    fun getMimeType(fileName: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) ?: "*/*"

    private fun hasExtension(path: String?, name: String?, extensions: List<String>): Boolean {
        // The path loses any query and both strings are lowercased, so "A.PDF?t=1" matches ".pdf";
        // a null path or name counts as empty.
        val p = path?.lowercase(Locale.ROOT)?.substringBefore('?') ?: ""
        val n = name?.lowercase(Locale.ROOT) ?: ""
        return extensions.any { p.endsWith(it) || n.endsWith(it) }
    }

    fun isAudioPath(path: String?, name: String?) = hasExtension(path, name, listOf(".m4a", ".mp3", ".aac", ".amr", ".wav", ".ogg"))
    fun isVideoPath(path: String?, name: String?) = hasExtension(path, name, listOf(".mp4", ".mov", ".avi", ".mkv", ".3gp"))
    fun isDocumentPath(path: String?, name: String?) = hasExtension(path, name,
        listOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".csv", ".rtf", ".odt", ".zip", ".rar", ".7z"))

    /** The uploaded URL kept in a file message's content, for when the local copy is gone. */
    fun extractFallbackRemote(message: UiChatMessage): String? =
        runCatching { JsonParser.parseString(message.content).asJsonObject.get("url")?.asString }.getOrNull()

    private fun copyToCache(uri: Uri): File? = try {
        // The name comes from the provider's display name, then the URI's last segment, then a
        // timestamped fallback.
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file_${System.currentTimeMillis()}"
        // Each copy gets its own timestamped folder, so two picks with the same name at different
        // times keep separate files.
        val dir = File(cacheDir, "upload/${System.currentTimeMillis()}").apply { mkdirs() }
        // File(name).name keeps only the last part of the name.
        val file = File(dir, File(name).name)
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        // Runs on a worker thread, so the toast is posted to the UI thread; the caller gets null
        // and sends nothing.
        AppLogger.e("A1a1", "copy picked file failed: $uri", e)
        runOnUiThread { ToastUtils.showText(this, "读取文件失败") }
        null
    }

    private fun mediaPermission(image: Boolean): String = when {
        // Below API 33 one storage permission covers both kinds; from 33 on, images and video each
        // have their own.
        Build.VERSION.SDK_INT < 33 -> Manifest.permission.READ_EXTERNAL_STORAGE
        image -> Manifest.permission.READ_MEDIA_IMAGES
        else -> Manifest.permission.READ_MEDIA_VIDEO
    }

    private fun takePicture() {
        // A new timestamped file in the cache; cameraFile remembers it for the result.
        val file = File(cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        takePictureLauncher.launch(FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
    }

    fun launchOrderScheduling(type: Int) {
        // type goes along with the chat id; an OK result reloads the history.
        orderSchedulingLauncher.launch(
            Intent(this, OrderSchedulingActivity::class.java).putExtra("chat_id", chatId).putExtra("type", type)
        )
    }

    fun showPlusDrawer(visible: Boolean) {
        // The flag is set first, so the hooks see the new state.
        isPlusDrawerVisible = visible
        llPlusDrawer?.visibility = if (visible) View.VISIBLE else View.GONE
        // Opening the drawer hides the keyboard and rebuilds the chat-specific items.
        if (visible) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(etInput.windowToken, 0)
            showChatSpecificPlusItems()
        }
        onPlusDrawerVisibilityChanged(visible)
    }

    /** After the four shared items, the drawer shows the subclass's own items and hands their clicks back to it. */
    private fun showChatSpecificPlusItems() {
        val drawer = llPlusDrawer as? ViewGroup ?: return
        // The first four children are the shared entries; everything after them is removed and
        // rebuilt on each opening, so the drawer must have at least four children.
        drawer.removeViews(4, drawer.childCount - 4)
        // A PopupMenu that is never shown only supplies a Menu for the hook to fill.
        val menu = PopupMenu(this, drawer).menu.also { addChatSpecificPlusMenuItems(it) }
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Each item gets an equal share of the row width and 64 dp of height.
            drawer.addView(TextView(this).apply {
                text = item.title
                gravity = Gravity.CENTER
                // The drawer closes before the hook runs.
                setOnClickListener { showPlusDrawer(false); onChatSpecificPlusMenuItemClicked(item.itemId) }
            }, LinearLayout.LayoutParams(0, dpToPx(64), 1f))
        }
    }

    // ---- message actions (the long-press menu runs them through chat/ChatActionLambda kind 1) ----
    fun copyMessage(message: UiChatMessage) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The content goes to the clipboard as plain text under the label "message".
        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.content))
        ToastUtils.showSuccess(this, "已复制")
    }

    fun deleteMessage(index: Int, message: UiChatMessage) {
        val id = message.localId.toInt()
        // Ids of 0 or below belong to pending or failed local rows, which are removed locally
        // without a server call.
        if (id <= 0) {
            // A message the server never accepted exists only here.
            safeDbExecute { messageDao().deleteById(id) }
            // The row is removed only if the index still holds this message, since the list may
            // have changed after the long press.
            if (index in items.indices && items[index].localId == message.localId) {
                items.removeAt(index)
                adapter.notifyItemRemoved(index)
            }
            return
        }
        // A server message is deleted through the server, and DeleteMessageCallback gets its id.
        NetworkManager.deleteMessages(chatId, listOf(id), DeleteMessageCallback(this, id))
    }

    fun deleteSelectedMessages() {
        val ids = adapter.getSelectedIds()
        // An empty selection does nothing.
        if (ids.isEmpty()) return
        NetworkManager.deleteMessages(chatId, ids, DeleteSelectedMessagesCallback(this, ids))
    }

    fun recallMessage(index: Int, message: UiChatMessage) {
        // Recall uses the server id; the long-press menu offers it only for own messages with an
        // id above 0.
        NetworkManager.revokeMessage(chatId, message.id.toInt(), RecallMessageCallback(this, message, index))
    }

    /** Picks a target chat; several messages from multi-select go as one merged record. */
    fun forwardMessages(messages: List<UiChatMessage>) {
        // Only positive server ids can be forwarded; if none remain, a toast asks the user to pick
        // messages.
        val ids = messages.map { it.id.toInt() }.filter { it > 0 }
        if (ids.isEmpty()) {
            ToastUtils.showText(this, "请选择要转发的消息")
            return
        }
        // Kept for onForwardSelectResult, which runs when the target picker returns.
        forwardIds = ids
        forwardSelectLauncher.launch(Intent(this, ForwardSelectChatActivity::class.java))
    }

    fun enterMultiSelectMode(index: Int) {
        // The long-pressed row starts selected, the input bar and plus drawer hide, and the
        // multi-select bar shows.
        isMultiSelectMode = true
        adapter.setSelectionMode(true)
        adapter.toggleSelection(index)
        llInput.visibility = View.GONE
        showPlusDrawer(false)
        llMultiSelectBar?.visibility = View.VISIBLE
        onMultiSelectModeChanged(true)
    }

    fun exitMultiSelectMode() {
        isMultiSelectMode = false
        adapter.setSelectionMode(false)
        llMultiSelectBar?.visibility = View.GONE
        // The input bar comes back only while the disbanded-group banner is not showing.
        if (llGroupDisbandedBanner?.visibility != View.VISIBLE) llInput.visibility = View.VISIBLE
        onMultiSelectModeChanged(false)
    }

    // ---- ChatItemListener ----
    override fun onAvatarClicked(message: UiChatMessage) {
        // Own avatars and senders with id 0 or below open nothing.
        if (message.isMine || message.sendId <= 0) return
        startActivity(Intent(this, FriendProfileActivity::class.java).putExtra("user_id", message.sendId))
    }

    override fun onFileMessageClicked(message: UiChatMessage) {
        // With no media path, the url inside the message's JSON content is used.
        val path = message.mediaPath ?: extractFallbackRemote(message)
        if (path.isNullOrBlank()) {
            ToastUtils.showText(this, "文件地址为空")
            return
        }
        // The name falls back to the last part of the path.
        val name = message.fileName ?: File(path).name
        // FileActionCallback handles the two options, preview and download, by their index.
        SkyDialogs.showBottomOptions(this, arrayOf("预览", "下载"), name) { FileActionCallback(this, path, name).invoke(it) }
    }

    override fun onMediaMessageClicked(message: UiChatMessage) {
        // The gallery holds listed, non-revoked file messages with a path, narrowed by two
        // ChatRoomFilter checks and mapped by a third.
        val media = items.filter { it.msgType == 2 && !it.isRevoked && !it.mediaPath.isNullOrBlank() }
            .filter { ChatRoomFilter(this, 1).invoke(it) as Boolean }
            .filter { ChatRoomFilter(this, 2).invoke(it) as Boolean }
        // If the tapped message is not in the gallery, it starts at 0.
        val start = media.indexOfFirst { it.localId == message.localId }.coerceAtLeast(0)
        MediaPreviewLauncher.startPreview(this, start, ArrayList(media.map { ChatRoomFilter(this, 3).invoke(it) }))
    }

    override fun onMessageLongPressed(view: View, position: Int) {
        // A stale position does nothing.
        val message = items.getOrNull(position) ?: return
        // Only one menu is open at a time.
        messageActionMenu?.dismissPopup()
        val menu = MessageActionMenu(this, ChatActionLambda(this, message, position, 1))
        val content = layoutInflater.inflate(R.layout.popup_message_actions, null)
        // The order of this list gives each action its code for MessageActionClickListener, from 0
        // for copy to 5 for recall, so reordering changes what each button does.
        val actions = listOf(
            R.id.tv_action_copy to (message.msgType == 1),
            R.id.tv_action_delete to true,
            R.id.tv_action_forward to (message.id > 0),
            R.id.tv_action_voice_to_text to (message.msgType == 8),
            R.id.tv_action_multi_select to true,
            R.id.tv_action_recall to (message.isMine && message.id > 0)
        )
        actions.forEachIndexed { code, (id, shown) ->
            val item = content.findViewById<View>(id)
            item.visibility = if (shown) View.VISIBLE else View.GONE
            item.setOnClickListener(MessageActionClickListener(menu, code))
        }
        // A focusable popup sized to its content.
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        menu.popup = popup
        messageActionMenu = menu
        popup.showAsDropDown(view, 0, 0, Gravity.CENTER_HORIZONTAL)
    }

    override fun onMessageSelectionChanged(count: Int) {
        // Delete and forward are enabled only while at least one message is selected.
        findViewById<View>(R.id.btn_multi_delete)?.isEnabled = count > 0
        findViewById<View>(R.id.btn_multi_forward)?.isEnabled = count > 0
    }

    override fun onSendFriendVerifyClicked() {
        // The friend-request screen gets receiverId and the friend's name, or the chat title when
        // that is null.
        startActivity(
            Intent(this, SendFriendRequestActivity::class.java)
                .putExtra("user_id", receiverId)
                .putExtra("user_name", friendDisplayName ?: chatTitle)
        )
    }

    override fun onVoiceMessageClicked(message: UiChatMessage) {
        val path = message.mediaPath
        if (path.isNullOrBlank()) {
            ToastUtils.showText(this, "语音地址为空")
            return
        }
        val local = File(path.removePrefix("file://"))
        if (local.exists()) {
            playVoice(local.absolutePath, message)
        } else {
            // A remote voice is signed first, and VoiceUrlLambda receives the result.
            OssUrlSigner.resolveUrl(this, path, callback = VoiceUrlLambda(path, this, message))
        }
    }

    /**
     * Database maintenance for one user met in this chat: the user and group-member caches, and
     * the sender name and avatar on the stored messages. Runs on the caller's (worker) thread.
     */
    fun upsertUserInfoAndBackfillMessages(userId: Int, name: String?, remark: String?, avatarUrl: String?, chatId: Int) {
        // User ids of 0 or below are ignored, and any database failure is only logged.
        if (userId <= 0) return
        try {
            val db = DatabaseManager.getDatabase(this)
            val avatar = fixUrl(avatarUrl)
            val now = System.currentTimeMillis()
            // The user cache row gets empty strings for a null name or remark and the current
            // time.
            db.userInfoCacheDao().insert(UserInfoCache(userId, name ?: "", remark ?: "", avatar, now))
            // The group-member cache is written only for group chats (chatType 2) with a real chat
            // id.
            if (chatType == 2 && chatId > 0) {
                db.groupMemberInfoCacheDao().insert(GroupMemberInfoCache(chatId, userId, name ?: "", remark ?: "", avatar, now))
            }
            if (chatId > 0) {
                // Messages show the remark when it is not blank, else the name.
                db.messageDao().updateSenderInfoForChat(chatId, userId, remark?.takeIf { it.isNotBlank() } ?: name, avatar)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "upsertUserInfoAndBackfillMessages failed: userId=$userId", e)
        }
    }

    /**
     * Companion values are shared by every room in the process.
     */
    companion object {
        /** One worker for the rooms' database tasks; it outlives a room, since replies can arrive after it closes. */
        private val dbExecutor = Executors.newSingleThreadExecutor()

        /** Set by ChatDetailActivity when a group was made from this single chat. */
        @JvmStatic var shouldFinishSingleChatAfterGroupCreated = false
        /** (chatId, messageId) to scroll to once that chat is shown. */
        @JvmStatic var pendingScrollToMessageId: Pair<Int, Int>? = null
        /** (chatId, "yyyy-MM-dd") whose first message to scroll to once that chat is shown. */
        @JvmStatic var pendingScrollToDate: Pair<Int, String>? = null

        fun setPendingScrollToDate(chatId: Int, date: String) {
            // Read by applyPendingScroll of the room whose chatId matches, and cleared once that
            // day's first message is found.
            pendingScrollToDate = Pair(chatId, date)
        }

        fun startChat(context: Context, chatId: Int, title: String?, receiverId: Int, chatType: Int, avatarUrl: String?) =
            ChatLauncher.startChat(context, chatId, title, receiverId, chatType, avatarUrl)

        fun startGroupChat(context: Context, chatId: Int, title: String?) = ChatLauncher.startGroupChat(context, chatId, title)

        fun shortenText(text: String): String = ChatLauncher.shortenText(text)

        /** The voice button: switches the input bar between typing and hold-to-talk. */
        @JvmStatic
        fun handleIconClick(activity: ChatRoomActivity, holdToTalk: TextView, icon: ImageView, view: View) {
            // The current visibility of the hold-to-talk view sets the direction: hidden switches
            // to voice, shown switches back to typing.
            val toVoice = holdToTalk.visibility != View.VISIBLE
            holdToTalk.visibility = if (toVoice) View.VISIBLE else View.GONE
            activity.etInput.visibility = if (toVoice) View.GONE else View.VISIBLE
            icon.setImageResource(if (toVoice) R.drawable.ic_chat_keyboard else R.drawable.ic_chat_voice)
            // The keyboard is hidden only when switching to voice.
            if (toVoice) {
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(activity.etInput.windowToken, 0)
            }
        }

        /** Hold-to-talk: pressing records, releasing sends, a cancelled touch drops the recording. */
        @JvmStatic
        fun onTextViewTouch(activity: ChatRoomActivity, holdToTalk: TextView, view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Without record permission the press only asks for it
                    // (PermissionRequestLambda kind 2) and no recording starts; the user must
                    // press again after granting.
                    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequestLambda(activity, 2).invoke()
                        return true
                    }
                    holdToTalk.text = "松开 发送"
                    activity.startVoiceRecording()
                }
                // Releasing sends; a cancelled gesture, such as when a parent takes the touch,
                // discards the recording.
                MotionEvent.ACTION_UP -> {
                    holdToTalk.text = "按住 说话"
                    activity.stopVoiceRecording(true)
                }
                MotionEvent.ACTION_CANCEL -> {
                    holdToTalk.text = "按住 说话"
                    activity.stopVoiceRecording(false)
                }
            }
            // Every event is consumed, so this view gets the whole gesture.
            return true
        }

        /** Shows a message just written to the local database at the end of the list. */
        @JvmStatic
        fun onLocalMessageInserted(activity: ChatRoomActivity, local: LocalMessage) {
            // The row goes after the newest one, and the adapter is told of one insert at the end.
            activity.items.add(activity.toUi(local))
            activity.adapter.notifyItemInserted(activity.items.size - 1)
            activity.scrollToBottom()
        }

        @JvmStatic
        fun onLocalMessagesLoaded(activity: ChatRoomActivity, scroll: Boolean, list: List<UiChatMessage>) =
            activity.onLocalMessagesLoaded(scroll, list)

        // ---- FileTaskRunnable / FileSavedRunnable / ToastErrorRunnable mode 0: saving a local file ----
        @JvmStatic
        fun copyLocalFileToDownloads2(activity: ChatRoomActivity, path: String, fileName: String) {
            try {
                // Saved in the public Downloads folder under fileName, replacing a file of the
                // same name.
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                dir.mkdirs()
                val target = File(dir, fileName)
                File(path).copyTo(target, overwrite = true)
                // Success and failure are both posted to the UI thread, since this runs on a
                // worker thread.
                activity.runOnUiThread(FileSavedRunnable(activity, target, 0))
            } catch (e: Exception) {
                activity.runOnUiThread(ToastErrorRunnable(activity, e, 0))
            }
        }

        @JvmStatic
        fun handleSavedFile(activity: ChatRoomActivity, file: File) = FileSavedRunnable(activity, file, 1).run()

        @JvmStatic
        fun onCopyToDownloadsFailed(activity: ChatRoomActivity, e: Exception) {
            // The exception's message, or a fixed fallback, follows the save-failed text.
            ToastUtils.showText(activity, "保存失败: " + (e.message ?: "未知错误"))
        }

        // ---- ChatRoomResultCallback branches ----
        @JvmStatic
        fun onForwardSelectResult(activity: ChatRoomActivity, result: ActivityResult) {
            // A cancelled pick or a missing target id (0) sends nothing.
            val targetChatId = result.data?.getIntExtra(ForwardSelectChatActivity.EXTRA_TARGET_CHAT_ID, 0) ?: 0
            if (result.resultCode != android.app.Activity.RESULT_OK || targetChatId <= 0) return
            // forwardIds holds what forwardMessages saved before launching the picker.
            val ids = activity.forwardIds
            // Type 2 merges the picked messages into one chat record; type 1 copies each one.
            val type = if (activity.isMultiSelectMode) 2 else 1
            // The ids are sent comma-joined: 12 and 15 become "12,15".
            NetworkManager.relayMessage(targetChatId, type, ids.joinToString(","), ForwardSelectCallback(activity))
        }

        @JvmStatic
        fun onCameraPermissionResult(activity: ChatRoomActivity, granted: Boolean) {
            // Granting starts the capture at once.
            if (granted) activity.takePicture() else ToastUtils.showText(activity, "需要相机权限")
        }

        @JvmStatic
        fun onAudioPermissionResult(activity: ChatRoomActivity, granted: Boolean) {
            // Granting starts nothing; the user has to press hold-to-talk again.
            if (!granted) ToastUtils.showText(activity, "需要录音权限")
        }

        @JvmStatic
        fun onImagePermissionResult(activity: ChatRoomActivity, granted: Boolean) {
            // Granting opens the image picker right away.
            if (granted) activity.pickImageLauncher.launch("image/*") else ToastUtils.showText(activity, "需要相册权限")
        }

        @JvmStatic
        fun onVideoPermissionResult(activity: ChatRoomActivity, granted: Boolean) {
            if (granted) activity.pickVideoLauncher.launch("video/*") else ToastUtils.showText(activity, "需要相册权限")
        }

        /**
         * Images and video follow the same path as any other picked file.
         */
        @JvmStatic
        fun onPickImagesResult(activity: ChatRoomActivity, uri: Uri?) = onPickFileResult(activity, uri)

        @JvmStatic
        fun onPickVideoResult(activity: ChatRoomActivity, uri: Uri?) = onPickFileResult(activity, uri)

        @JvmStatic
        fun onPickFileResult(activity: ChatRoomActivity, uri: Uri?) {
            // A cancelled pick gives null and does nothing.
            if (uri == null) return
            activity.showPlusDrawer(false)
            // The copy reads the whole stream, so it runs on a new thread.
            Thread {
                val file = activity.copyToCache(uri)
                activity.runOnUiThread {
                    // The send runs on the UI thread, and only when the copy worked and the screen
                    // is not destroyed.
                    if (file != null && !activity.isDestroyed) activity.sendFileMessage(file)
                }
            }.start()
        }

        @JvmStatic
        fun onOrderSchedulingResult(activity: ChatRoomActivity, result: ActivityResult) {
            // Only an OK result reloads the newest history.
            if (result.resultCode == android.app.Activity.RESULT_OK) activity.refreshFromNetwork(false)
        }

        @JvmStatic
        fun onTakePictureResult(activity: ChatRoomActivity, success: Boolean) {
            val file = activity.cameraFile
            // cameraFile is cleared before the check, so each capture result is used once.
            activity.cameraFile = null
            // A zero-length file counts as a failed capture and is not sent.
            if (success && file != null && file.length() > 0) {
                activity.showPlusDrawer(false)
                activity.sendFileMessage(file)
            }
        }
    }
}
