/*
 * Shows the user's chat sessions as a sorted list, with pull-to-refresh, a long-press menu on each
 * session and a plus menu for group chats, adding friends and QR scanning. Refreshes go through
 * refreshWithDebounce to ChatRepository.fullRefresh. New session lists go through updateChatList
 * onto one background executor, which fills names and avatars from the local user cache and then
 * posts a sorted list to the adapter on the UI thread. Menu actions call NetworkManager, and every
 * callback hops to the UI thread before it shows a toast or refreshes. The repository listener and
 * the MessageService binding are set up in onViewCreated and released in onDestroyView, and the
 * executor is shut down in onDestroy.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ChatAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.User
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.CustomCaptureActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestDetailActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.GroupMemberSelectActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.Executors

class ChatFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var refreshIndicator: ProgressBar
    /**
     * The long-press menu that is open now. The companion menu handlers dismiss it before they
     * act, and showPlusMenu dismisses it so that only one popup is on screen at a time.
     */
    var popupWindow: PopupWindow? = null
    /**
     * The plus menu popup. onDestroyView dismisses it and sets it to null so it does not outlive
     * the view.
     */
    private var plusPopupWindow: PopupWindow? = null
    /**
     * The backing list handed to the ChatAdapter constructor. Sorted results reach the screen
     * through adapter.updateData, not by editing this list here.
     */
    private val chatList = mutableListOf<ChatSession>()
    lateinit var adapter: ChatAdapter
    /**
     * Busy flag for loadChatList. loadingStartTime lets a flag stuck for more than 10 s be
     * cleared, and lastLoadTime drives its 1000 ms debounce.
     */
    var isLoading = false
    private var isFragmentVisible = false
    private var lastLoadTime = 0L
    private var loadingStartTime = 0L
    private val MIN_LOAD_INTERVAL = 1000L

    /**
     * Volatile because refreshWithDebounce may be reached from different threads. It is read and
     * written only inside refreshLock, so two calls cannot both pass the same 1000 ms window.
     */
    @Volatile
    private var lastFullRefreshTime = 0L
    private val MIN_FULL_REFRESH_INTERVAL = 1000L
    private  val refreshLock = Any()

    /**
     * In dp, and multiplied by screen density at use. At density 3 the trigger is 360 px. With
     * PULL_RESISTANCE 0.5 the finger must travel 720 px to reach it.
     */
    private val REFRESH_TRIGGER_DISTANCE = 120f
    private val PULL_RESISTANCE = 0.5f
    /**
     * Shortest time the refresh indicator stays up after a pull-triggered refresh, so a fast reply
     * does not just flash it.
     */
    val MIN_REFRESH_DISPLAY_TIME = 1000L

    /**
     * Pull gesture state. pullStartY is the y of ACTION_DOWN. isPulling is true once a downward
     * drag at the top of the list has moved the list. isRefreshing blocks new gestures until
     * finishRefresh clears it.
     */
    private var pullStartY = 0f
    private var isPulling = false
    private var isRefreshing = false
    var refreshStartTime = 0L
    /**
     * Main-looper handler for the delayed finishRefresh calls. onDestroyView clears all its
     * pending messages.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so enrichment jobs run one after another and never touch the adapter out of
     * order.
     */
    private val enrichExecutor = Executors.newSingleThreadExecutor()

    /**
     * The bound service, if any. unbindMessageService reads it to remove messageListener before it
     * unbinds.
     */
    @JvmField
    var messageService: MessageService? = null
    /**
     * Gates unbindMessageService, so unbindService is only called while a binding is recorded.
     * unbindMessageService resets it to false.
     */
    @JvmField
    var isBound = false

    var topChatId: Int = -1

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. The callback is an ActivityResultHandler built with this
     * fragment and the value 0.
     */
    val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), ActivityResultHandler(this, 0) as ActivityResultCallback<Boolean>
    )

    /**
     * Opens the scanner when camera permission is granted. Otherwise it shows a toast, but only
     * while the fragment still has a context.
     */
    fun onCameraPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            openScanActivity()
        } else {
            context?.let {
                ToastUtils.showText(it, "需要相机权限才能使用扫一扫功能")
            }
        }
    }

    /**
     * Passed to bindService and unbindService. It must be the same instance for both calls, so it
     * is kept as a field.
     */
    private val serviceConnection = ChatServiceConnection(this)

    @JvmField
    val messageListener = ChatMessageListener(this)

    /**
     * Added to ChatRepository in onViewCreated and removed in onDestroyView. The same instance
     * must be used for both.
     */
    private val repositoryListener = ChatSessionListener(this)

    fun showMarkReadError(error: String) {
        context?.let { ToastUtils.showText(it, "标记已读失败: $error") }
    }

    /**
     * Shows a confirmation toast, then asks for a debounced full refresh so the unread count shown
     * is replaced by server data.
     */
    internal fun onMarkReadSuccess() {
        context?.let { ToastUtils.showText(it, "已标记为已读") }
        refreshWithDebounce()
    }

    fun showToggleTopError(error: String) {
        context?.let { ToastUtils.showText(it, error) }
    }

    /**
     * The message depends on the value just sent: 1 means pinned, and any other value means
     * unpinned.
     */
    fun onToggleTopSuccess(newTopValue: Int) {
        val msg = if (newTopValue == 1) "已置顶" else "已取消置顶"
        context?.let { ToastUtils.showText(it, msg) }
        refreshWithDebounce()
    }

    /**
     * Besides the toast, this records the new mute state with NotificationHelper under the
     * session's chatId, passing true only for value 1. It then refreshes the list.
     */
    private fun onToggleDisturbSuccess(newDisturbValue: Int, session: ChatSession) {
        val msg = if (newDisturbValue == 1) "已开启免打扰" else "已关闭免打扰"
        context?.let { ToastUtils.showText(it, msg) }
        context?.let {
            NotificationHelper.setDisturbStatus(
                it,
                session.chatId,
                newDisturbValue == 1
            )
        }
        refreshWithDebounce()
    }

    /**
     * isRefreshing is cleared before the view check, so a later gesture is not blocked even when
     * the view is gone. The list slides back to 0 over 250 ms. The indicator moves 40 dp above its
     * rest place, fades out, and becomes GONE when the animation ends.
     */
    internal fun finishRefresh() {
        isRefreshing = false
        if (view == null) return
        recyclerView.animate()
            .translationY(0f)
            .setDuration(250)
            .setInterpolator(DecelerateInterpolator())
            .start()

        refreshIndicator.animate()
            .translationY(-40 * resources.displayMetrics.density)
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { refreshIndicator.visibility = View.GONE }
            .start()
    }

    // Runs off the main thread: fills names and avatars from the local user cache, then updates the list on the UI thread
    internal fun enrichSessionsAndPost(sessions: List<ChatSession>) {
        // With no context nothing is posted. The list stays as it was until the next update.
        val ctx = context ?: return
        val db = DatabaseManager.getDatabase(ctx)

        val enrichedList = sessions.map { session ->
            try {
                // Group sessions (type 2) and sessions without a positive receiverId keep their
                // server name and avatar.
                if (session.type != 2 && session.receiverId > 0) {
                    val cachedUser = db.userInfoCacheDao().getUserInfo(session.receiverId)
                    if (cachedUser != null) {
                        // Name priority is cache remark, then cache name, then the session's own
                        // name. A remark "Mom" over a name "Li" gives "Mom". A blank remark with a
                        // name "Li" gives "Li".
                        val realName = when {
                            cachedUser.remark.isNotBlank() -> cachedUser.remark
                            cachedUser.name.isNotBlank() -> cachedUser.name
                            else -> session.name
                        }

                        // copy leaves the input session unchanged. A non-blank cached avatar URL
                        // replaces the avatar with a one-element list.
                        session.copy(
                            name = realName,
                            avatar = if (!cachedUser.avatarUrl.isNullOrBlank()) listOf(cachedUser.avatarUrl) else session.avatar
                        )
                    } else session
                } else session
            } catch (e: Exception) {
                // A failed cache lookup affects only this session, which is kept as it came in, so
                // one bad row does not drop the list.
                AppLogger.e(TAG, "Failed to enrich session: chatId=${session.chatId}", e)
                session
            }
        }

        // If the activity is gone by now, the enriched list is dropped.
        activity?.runOnUiThread {
            sortAndUpdateAdapter(ArrayList(enrichedList))
        }
    }

    private fun setupPullToRefresh() {
        // Returning false lets the RecyclerView scroll as usual. true is returned only while a
        // pull is moving the list or when a pull is released, so those events are consumed.
        recyclerView.setOnTouchListener { _, event ->
            if (isRefreshing) return@setOnTouchListener false
            val density = resources.displayMetrics.density
            val triggerDistance = REFRESH_TRIGGER_DISTANCE * density

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pullStartY = event.y
                    isPulling = false
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    // Drag distance is halved. At density 2 (trigger 240 px), a 300 px finger move
                    // gives 150 px, an indicator alpha of 150/240 = 0.625, and an indicator y of
                    // 150 − 80 = 70 px.
                    val pullDistance = (event.y - pullStartY) * PULL_RESISTANCE

                    // A pull starts only when the list cannot scroll further up, which means it is
                    // at the top, and the finger moves down. An upward move or a mid-list drag
                    // goes to the RecyclerView.
                    if (!recyclerView.canScrollVertically(-1) && pullDistance > 0) {
                        isPulling = true
                        // Capped at 1.5× the trigger, so at density 2 the list moves at most 360
                        // px however far the finger goes.
                        val translationY = pullDistance.coerceAtMost(triggerDistance * 1.5f)
                        recyclerView.translationY = translationY

                        refreshIndicator.visibility = View.VISIBLE
                        refreshIndicator.translationY = translationY - (40 * density)
                        refreshIndicator.alpha = (translationY / triggerDistance).coerceIn(0f, 1f)
                        true
                    } else {
                        false
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (isPulling) {
                        // The list's translation at release decides the outcome: at or past the
                        // trigger the list refreshes, and anything short of it springs back.
                        if (recyclerView.translationY >= triggerDistance) {
                            triggerRefresh(triggerDistance)
                        } else {
                            resetPullState()
                        }
                        isPulling = false
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }

    /**
     * The list snaps to exactly the trigger distance and stays there while the refresh runs. The
     * completion lambda makes sure the indicator shows for at least MIN_REFRESH_DISPLAY_TIME.
     */
    private fun triggerRefresh(triggerDistance: Float) {
        isRefreshing = true
        refreshStartTime = System.currentTimeMillis()

        recyclerView.animate()
            .translationY(triggerDistance)
            .setDuration(150)
            .setInterpolator(DecelerateInterpolator())
            .start()

        refreshIndicator.animate()
            .translationY(triggerDistance - (40 * resources.displayMetrics.density))
            .setDuration(150)
            .setInterpolator(DecelerateInterpolator())
            .start()

        val ctx = context
        if (ctx != null) {
            ChatRepository.fullRefresh(ctx, {
                val elapsed = System.currentTimeMillis() - refreshStartTime
                // If the refresh finishes 300 ms after the pull, remaining is 700 and
                // finishRefresh is posted 700 ms later. At 1200 ms remaining is −200 and it runs
                // at once.
                val remaining = MIN_REFRESH_DISPLAY_TIME - elapsed
                if (remaining > 0) {
                    handler.postDelayed({ finishRefresh() }, remaining)
                } else {
                    finishRefresh()
                }
            })
        } else {
            // With no context there is nothing to refresh, so the indicator just shows for the
            // minimum time and then closes.
            handler.postDelayed({
                finishRefresh()
            }, MIN_REFRESH_DISPLAY_TIME)
        }
    }

    /**
     * Same end state as finishRefresh but quicker (200 ms), and it leaves isRefreshing alone
     * because no refresh was started.
     */
    private fun resetPullState() {
        recyclerView.animate()
            .translationY(0f)
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .start()

        refreshIndicator.animate()
            .translationY(-40 * resources.displayMetrics.density)
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { refreshIndicator.visibility = View.GONE }
            .start()
    }

    /**
     * touchY is not used for placement. The menu centers on the touch x and opens below the anchor
     * row, clamped so it stays inside the screen with a 10 dp margin.
     */
    internal fun showLongPressMenu(session: ChatSession, position: Int, anchorView: View, touchX: Float, touchY: Float) {
        val ctx = context ?: return
        AppLogger.d(
            TAG,
            "showLongPressMenu: session=${session.name}, chatId=${session.chatId}, isTop=${session.isTop}, isDisturb=${session.isDisturb}, unreadNum=${session.unreadNum}"
        )

        val menuView = LayoutInflater.from(ctx).inflate(R.layout.item_long_press_menu, null)
        val popup = PopupWindow(
            menuView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // A transparent background, together with outside-touchable and focusable, lets a tap
        // outside dismiss the popup.
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.elevation = 10f

        // Dismissing the popup in any way clears the row highlight in the adapter.
        popup.setOnDismissListener { adapter.clearSelected() }
        popupWindow = popup

        val pinText = menuView.findViewById<TextView>(R.id.menuPinText)
        pinText.text = if (session.isTop == 1) "取消置顶" else "置顶"
        pinText.setOnClickListener { onPinMenuClick(session, this, position, it) }

        val muteText = menuView.findViewById<TextView>(R.id.menuMuteText)
        muteText.text = if (session.isDisturb == 1) "显示" else "不显示"
        muteText.setOnClickListener { onMuteMenuClick(session, this, position, it) }

        menuView.findViewById<TextView>(R.id.menuDeleteText).setOnClickListener { onDeleteMenuClick(session, this, position, it) }
        menuView.findViewById<TextView>(R.id.menuReadText).setOnClickListener { popup.dismiss(); markAsRead(session, position) }

        // Measured before it is shown, because the position math needs its size.
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val menuWidth = menuView.measuredWidth
        val menuHeight = menuView.measuredHeight

        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels

        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        val anchorY = anchorLocation[1]
        val anchorHeight = anchorView.height

        val margin = (10 * ctx.resources.displayMetrics.density).toInt()

        // Example: screen 1080, menu 400, margin 30 (density 3), touch x 1000. First x = 800. 800
        // + 400 > 1050, so x = 1080 − 400 − 30 = 650.
        var x = touchX.toInt() - menuWidth / 2

        if (x < margin) {
            x = margin
        }
        if (x + menuWidth > screenWidth - margin) {
            x = screenWidth - menuWidth - margin
        }

        var y = anchorY + anchorHeight + margin

        // A menu that would run past the bottom is moved up to end one margin above the screen
        // edge. The top clamp runs last, so on a very short screen the top margin wins.
        if (y > screenHeight - menuHeight - margin) {
            y = screenHeight - menuHeight - margin
        }
        if (y < margin) {
            y = margin
        }

        // showAtLocation places the popup relative to the decor view, so the screen coordinates
        // above are shifted by the decor view's own screen offset.
        val rootView = requireActivity().window.decorView
        val activityLocation = IntArray(2)
        rootView.getLocationOnScreen(activityLocation)

        val finalX = x - activityLocation[0]
        val finalY = y - activityLocation[1]

        popupWindow?.showAtLocation(rootView, Gravity.NO_GRAVITY, finalX, finalY)
    }

    /**
     * The UI work is moved to the UI thread. If the activity has gone, neither the toast nor the
     * refresh happens.
     */
    private fun markAsRead(session: ChatSession, position: Int) {
        AppLogger.d(TAG, "markAsRead: chatId=${session.chatId}, unreadNum=${session.unreadNum}")

        NetworkManager.markMessageRead(
            session.chatId,
            object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    AppLogger.d(TAG, "markAsRead onSuccess: chatId=${session.chatId}")
                    activity?.runOnUiThread {
                        onMarkReadSuccess()
                    }
                }

                override fun onError(error: String) {
                    AppLogger.e(TAG, "markAsRead onError: chatId=${session.chatId}, error=$error")
                    activity?.runOnUiThread {
                        showMarkReadError(error)
                    }
                }
            }
        )
    }

    private fun toggleTop(session: ChatSession, position: Int) {
        // Any current value other than 1 is sent as 1, so a missing or unknown state turns into
        // pinned.
        val newTopValue = if (session.isTop == 1) 0 else 1
        AppLogger.d(
            TAG,
            "toggleTop: chatId=${session.chatId}, currentIsTop=${session.isTop}, newTopValue=$newTopValue"
        )

        NetworkManager.setChatTop(
            session.chatId,
            newTopValue,
            object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    AppLogger.d(TAG, "toggleTop onSuccess: chatId=${session.chatId}")
                    // The runnable is built with the value that was sent and this fragment.
                    activity?.runOnUiThread(ChatTaskRunnable2(newTopValue, this@ChatFragment))
                }

                override fun onError(error: String) {
                    AppLogger.e(TAG, "toggleTop onError: chatId=${session.chatId}, error=$error")
                    activity?.runOnUiThread {
                        showToggleTopError(error)
                    }
                }
            }
        )
    }

    private fun deleteChat(session: ChatSession, position: Int) {
        AppLogger.d(TAG, "deleteChat: chatId=${session.chatId}, session=${session.name}")

        NetworkManager.deleteChat(
            session.chatId,
            object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    AppLogger.d(TAG, "deleteChat onSuccess: chatId=${session.chatId}")
                    // The runnable gets the adapter position captured when the menu opened.
                    activity?.runOnUiThread(ChatTaskRunnable2(this@ChatFragment, position))
                }

                override fun onError(error: String) {
                    AppLogger.e(TAG, "deleteChat onError: chatId=${session.chatId}, error=$error")
                    activity?.runOnUiThread {
                        showDeleteError(error)
                    }
                }
            }
        )
    }

    fun showDeleteError(error: String) {
        context?.let { ToastUtils.showText(it, error) }
    }


    private fun toggleDisturb(session: ChatSession, position: Int) {
        // Flips between 0 and 1, like toggleTop. The session is passed on so the success path can
        // store the mute state under its chatId.
        val newDisturbValue = if (session.isDisturb == 1) 0 else 1
        AppLogger.d(
            TAG,
            "toggleDisturb: chatId=${session.chatId}, currentIsDisturb=${session.isDisturb}, newDisturbValue=$newDisturbValue"
        )

        NetworkManager.setChatDisturb(
            session.chatId,
            newDisturbValue,
            object : NetworkManager.Callback<Any> {
                override fun onSuccess(data: Any) {
                    AppLogger.d(TAG, "toggleDisturb onSuccess: chatId=${session.chatId}")
                    activity?.runOnUiThread {
                        onToggleDisturbSuccess(newDisturbValue,  session)
                    }
                }

                override fun onError(error: String) {
                    AppLogger.e(
                        TAG,
                        "toggleDisturb onError: chatId=${session.chatId}, error=$error"
                    )
                    activity?.runOnUiThread {
                        showToggleDisturbError(error)
                    }
                }
            }
        )
    }

    fun showToggleDisturbError(error: String) {
        context?.let { ToastUtils.showText(it, error) }
    }

    @Deprecated("Use refreshWithDebounce() instead to avoid infinite loop", ReplaceWith("refreshWithDebounce()"))
    private fun loadChatList(forceRefresh: Boolean = false) {
        val currentTime = System.currentTimeMillis()
        if (isLoading && currentTime - loadingStartTime > 10000L) {
            AppLogger.w(TAG, "ChatFragment: Loading state stuck for >10s, resetting")
            isLoading = false
        }
        if (isLoading && !forceRefresh) {
            AppLogger.d(TAG, "ChatFragment: Already loading, skipping")
            return
        }

        if (!forceRefresh && currentTime - lastLoadTime < MIN_LOAD_INTERVAL) {
            AppLogger.d(TAG, "ChatFragment: Debounced load")
            return
        }

        isLoading = true
        loadingStartTime = currentTime
        lastLoadTime = currentTime

        AppLogger.d(TAG, "ChatFragment.loadChatList() called (forceRefresh=$forceRefresh)")

        try {
            // Both callbacks reset isLoading on the UI thread. A session list goes through
            // updateChatList, so it is enriched and sorted like every other path.
            NetworkManager.getChatSessions(object : NetworkManager.Callback<List<ChatSession>> {
                override fun onSuccess(sessions: List<ChatSession>) {
                    AppLogger.d(TAG, "ChatFragment.loadChatList onSuccess: received ${sessions.size} sessions")
                    activity?.runOnUiThread {
                        isLoading = false
                        updateChatList(sessions)
                    }
                }

                override fun onError(error: String) {
                    AppLogger.e(TAG, "ChatFragment.loadChatList onError: $error")
                    activity?.runOnUiThread { isLoading = false }
                }
            })
        } catch (e: IllegalStateException) {
            // Only a synchronous IllegalStateException from getChatSessions reaches here. Clearing
            // the flag keeps later loads from being skipped.
            AppLogger.d(TAG, "ChatFragment: OSS token not ready yet: ${e.message}")
            isLoading = false
        }
    }

    @Deprecated("Use refreshWithDebounce() instead to avoid infinite loop", ReplaceWith("refreshWithDebounce()"))
    private fun loadChatListWithDebounce() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastLoadTime < MIN_LOAD_INTERVAL) {
            AppLogger.d(TAG, "ChatFragment: Debounced load (too soon)")
            return
        }
        loadChatList()
    }

    /**
     * The adapter is built before the repository listener is added and the first refresh is asked
     * for, because sortAndUpdateAdapter reads the lateinit adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        view.findViewById<TextView>(R.id.tvTitle).text = "聊天"
        view.findViewById<View>(R.id.btn_back).visibility = View.GONE
        val btnAdd = view.findViewById<ImageView>(R.id.btn_add)
        btnAdd.visibility = View.VISIBLE
        btnAdd.setImageResource(R.drawable.icon_fencha)
        btnAdd.setOnClickListener { onPlusButtonClick(this, btnAdd, it) }

        val searchContainer: View? = view.findViewById(R.id.search_container)
        searchContainer?.setOnClickListener { onSearchMenuClick(this, it) }

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        refreshIndicator = view.findViewById(R.id.refreshIndicator)

        setupPullToRefresh()

        // The first lambda shows adapter messages as toasts. The trailing lambda receives long
        // presses with the row view and touch point and opens the long-press menu.
        adapter = ChatAdapter(chatList, { msg -> context?.let { ToastUtils.showText(it, msg) } }) { session: ChatSession, position: Int, view: View, touchX: Float, touchY: Float ->
            showLongPressMenu(session, position, view, touchX, touchY)
        }
        recyclerView.adapter = adapter
        
        ChatRepository.addListener(repositoryListener)
        bindMessageService()
        
        refreshWithDebounce()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    /**
     * With the refresh in onViewCreated, a first show fires two requests in quick succession. The
     * 1000 ms debounce lets only the first through.
     */
    override fun onResume() {
        super.onResume()
        isFragmentVisible = true
        refreshWithDebounce()
    }

    override fun onPause() {
        super.onPause()
        isFragmentVisible = false
    }

    /**
     * Covers show/hide fragment transactions, where onResume and onPause are not called. Showing
     * the fragment again refreshes it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.d(TAG, "ChatFragment onHiddenChanged: hidden=$hidden")
        if (!hidden) {
            isFragmentVisible = true
            refreshWithDebounce()
        } else {
            isFragmentVisible = false
        }
    }

    /**
     * Clearing the handler drops any pending delayed finishRefresh, so it cannot touch views after
     * this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ChatRepository.removeListener(repositoryListener)
        plusPopupWindow?.dismiss()
        plusPopupWindow = null
        handler.removeCallbacksAndMessages(null)
        isRefreshing = false
        unbindMessageService()
    }

    /**
     * Later updateChatList calls return at once. A job already running still ends, and
     * enrichSessionsAndPost returns if there is no context left.
     */
    override fun onDestroy() {
        super.onDestroy()
        enrichExecutor.shutdown()
    }

    private fun bindMessageService() {
        context?.let { ctx ->
            val intent = Intent(ctx, MessageService::class.java)
            // BIND_AUTO_CREATE starts the service if it is not running, for as long as the binding
            // lasts.
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            AppLogger.d(TAG, "ChatFragment: Binding to MessageService")
        }
    }

    private fun unbindMessageService() {
        if (isBound) {
            messageService?.removeMessageListener(messageListener)
            context?.unbindService(serviceConnection)
            isBound = false
            AppLogger.d(TAG, "ChatFragment: Unbound from MessageService")
        }
    }


    private fun sortAndUpdateAdapter(newChatList: ArrayList<ChatSession>) {
        // Pinned sessions (higher isTop) come first, then the most recent updatedAt. Two
        // pinned sessions at times 50 and 80 order as 80, 50, followed by all unpinned ones.
        val sorted = newChatList.sortedWith { a, b ->
            val topDiff = b.isTop - a.isTop
            if (topDiff != 0) topDiff else compareValues(b.updatedAt, a.updatedAt)
        }
        adapter.updateData(sorted)
    }


    /**
     * Handles the contact picker started by onGroupChatMenuClick. The "user_ids" string goes to
     * createGroupChat unchanged, and an empty or missing value is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SELECT_CONTACTS && resultCode == Activity.RESULT_OK) {
            val userIds = data?.getStringExtra("user_ids")
            if (!userIds.isNullOrEmpty()) {
                AppLogger.d(TAG, "ChatFragment: Selected user IDs for group chat: $userIds")
                createGroupChat(userIds)
            }
        }
    }

    fun onSearchMenuClick(dialog: Any, clickedView: View) {
        try {
            val intent = Intent(requireContext(), SearchChatListActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Dismisses both popups first, so the long-press menu and the plus menu never show together.
     * The menu is right-aligned 12 dp from the screen edge and placed 6 dp below the anchor.
     */
    private fun showPlusMenu(anchorView: View) {
        val ctx = context ?: return
        popupWindow?.dismiss()
        plusPopupWindow?.dismiss()

        val menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_plus_menu, null)
        val popup = PopupWindow(
            menuView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.elevation = 10f

        popup.setOnDismissListener(ChatFragmentDismissListener())
        plusPopupWindow = popup

        menuView.findViewById<TextView>(R.id.menuGroupChatText).setOnClickListener { onGroupChatMenuClick(this, it) }
        menuView.findViewById<TextView>(R.id.menuAddFriendText).setOnClickListener { onAddFriendMenuClick(this, it) }
        menuView.findViewById<TextView>(R.id.menuScanText).setOnClickListener { onScanMenuClick(this, it) }

        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val menuWidth = menuView.measuredWidth
        val menuHeight = menuView.measuredHeight

        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels

        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        val anchorY = anchorLocation[1]
        val anchorHeight = anchorView.height

        val padding = (12 * ctx.resources.displayMetrics.density).toInt()
        // Example: screen 1080, menu 450, padding 36 (density 3) gives x = 594. A menu wider than
        // the screen minus padding is pinned to x = padding.
        var x = screenWidth - menuWidth - padding
        if (x < padding) x = padding

        var y = anchorY + anchorHeight + (6 * ctx.resources.displayMetrics.density).toInt()
        if (y > screenHeight - menuHeight - padding) y = screenHeight - menuHeight - padding

        val rootView = requireActivity().window.decorView
        val loc = IntArray(2)
        rootView.getLocationOnScreen(loc)
        val finalX = x - loc[0]
        val finalY = y - loc[1]

        plusPopupWindow?.showAtLocation(rootView, Gravity.NO_GRAVITY, finalX, finalY)
    }

    /**
     * A failure to launch the scanner is shown as a toast with the exception message, not thrown.
     */
    private fun openScanActivity() {
        try {
            scanLauncher.launch(Intent(requireContext(), CustomCaptureActivity::class.java))
        } catch (e: Exception) {
            context?.let { ToastUtils.showText(it, "打开扫一扫失败: ${e.message}") }
        }
    }

    /**
     * Declared after its first use in openScanActivity, but property initializers still run during
     * construction, before any click can call it. Its callback is an ActivityResultHandler with
     * the value 1.
     */
    private val scanLauncher = registerForActivityResult(StartActivityForResult(), ActivityResultHandler(this, 1) as ActivityResultCallback<ActivityResult>)

    /**
     * Only RESULT_OK with a non-empty "SCAN_RESULT" extra goes on. A cancel or an empty scan does
     * nothing.
     */
    fun onScanResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val scanResult = result.data?.getStringExtra("SCAN_RESULT")
            if (!scanResult.isNullOrEmpty()) {
                handleScanResult(scanResult)
            }
        }
    }

    private fun handleScanResult(content: String) {
        AppLogger.d(TAG, "ChatFragment handleScanResult: $content")
        // Case-sensitive prefix check, so both http and https URLs pass to the server. Anything
        // else is rejected locally with no network call.
        if (!content.startsWith("http")) {
            context?.let { ToastUtils.showText(it, "无效的二维码") }
            return
        }

        NetworkManager.scanUrl(content, object : NetworkManager.Callback<com.google.gson.JsonObject> {
            override fun onSuccess(data: com.google.gson.JsonObject) {
                AppLogger.d(TAG, "scanUrl onSuccess: $data")
                activity?.runOnUiThread { dispatchScanResult(data) }
            }

            override fun onError(error: String) {
                AppLogger.d(TAG, "scanUrl onError: $error")
                activity?.runOnUiThread { showScanError(error) }
            }
        })
    }

    private fun dispatchScanResult(response: JsonObject) {
        val type = response.get("type")?.asString
        when (type) {
            "user" -> {
                // Each type first looks for its own key ("user_data" or "group_data") and falls
                // back to "data". A missing or unmatched "type" gives the unknown-type toast.
                val userData = if (response.has("user_data")) response.get("user_data") else response.get("data")
                handleUserQrCode(userData)
            }
            "group" -> {
                val groupData = if (response.has("group_data")) response.get("group_data") else response.get("data")
                handleGroupQrCode(groupData)
            }
            else -> {
                context?.let { ToastUtils.showText(it, "未知的二维码类型") }
            }
        }
    }

    fun showScanError(error: String) {
        context?.let { ToastUtils.showText(it, error) }
    }

    /**
     * Needs a JSON object that holds "user". A "relationship" with is_friend equal to 1 opens the
     * friend detail screen. Every other case, including a missing relationship, opens the
     * add-friend screen with is_friend false.
     */
    internal fun handleUserQrCode(dataElement: JsonElement?) {
        if (dataElement == null || !dataElement.isJsonObject) {
            context?.let {
                ToastUtils.showText(it, "识别失败：数据格式错误")
            }
            return
        }

        val jsonObj = dataElement.asJsonObject
        val userJson = jsonObj.get("user") ?: run {
            context?.let {
                ToastUtils.showText(it, "识别失败：用户信息缺失")
            }
            return
        }

        val user = Gson().fromJson(userJson, User::class.java)

        if (jsonObj.has("relationship")) {
            val relationship = jsonObj.getAsJsonObject("relationship")
            val isFriend = relationship.get("is_friend")?.asInt
            if (isFriend == 1) {
                FriendRequestDetailActivity.start(requireContext(), user.id)
                return
            }
        }

        val intent = Intent(requireContext(), AddFriendInfoActivity::class.java).apply {
            putExtra("user_id", user.id)
            putExtra("user_name", user.name)
            putExtra("user_phone", user.phone)
            putExtra("user_avatar", user.avatar_url)
            putExtra("user_sex", user.sex ?: "")
            putExtra("user_signature", user.signature)
            putExtra("is_friend", false)
            // Value 2 is passed as given. The screen that receives it decides what it means.
            putExtra("add_source", 2)
        }
        startActivity(intent)
    }

    internal fun handleGroupQrCode(dataElement: JsonElement?) {
        if (dataElement == null || !dataElement.isJsonObject) {
            context?.let {
                ToastUtils.showText(it, "识别失败：数据格式错误")
            }
            return
        }

        val jsonObj = dataElement.asJsonObject
        // A missing group_id becomes 0, and only ids above 0 open the group chat, passed as
        // "chat_id".
        val groupId = jsonObj.get("group_id")?.asInt ?: 0

        if (groupId > 0) {
            val intent = Intent(requireContext(), GroupChatActivity::class.java).apply {
                putExtra("chat_id", groupId)
            }
            startActivity(intent)
        } else {
            context?.let {
                ToastUtils.showText(it, "识别失败：群ID缺失")
            }
        }
    }

    /**
     * The time check and stamp run under refreshLock. The fullRefresh call runs outside it, so the
     * lock is never held during repository work. Calls at 5000 and 5600 ms let only the first
     * through, and a call at 6000 passes because 1000 is not under 1000.
     */
    internal fun refreshWithDebounce()
    {
        // With no context the method returns before stamping, so this call does not use up the
        // debounce window.
        val ctx = context ?: return
        synchronized(refreshLock) {
            val now = System.currentTimeMillis()
            if (now - lastFullRefreshTime < MIN_FULL_REFRESH_INTERVAL) {
                AppLogger.d(TAG, "ChatFragment: 防抖跳过刷新，距上次仅${now - lastFullRefreshTime}ms")
                return
            }
            AppLogger.d(TAG, "ChatFragment: 触发 fullRefresh")
            lastFullRefreshTime = now
        }
        ChatRepository.fullRefresh(ctx)
    }

    internal fun updateChatList(sessions: List<ChatSession>) {
        // Calls run one at a time on a single background thread, so results reach the adapter in
        // call order and the newest call sets the list. A reply that lands after destroy is dropped.
        if (enrichExecutor.isShutdown) return
        enrichExecutor.execute { enrichSessionsAndPost(sessions) }
    }

    /**
     * Removes the row at the given position from the adapter directly instead of waiting for a
     * refresh.
     */
    fun onDeleteSuccess(position: Int) {
        context?.let { ToastUtils.showSuccess(it, "已删除会话") }
        adapter.removeItem(position)
    }

    private fun createGroupChat(userIds: String) {
        val ctx = context ?: return
        AppLogger.d(TAG, "ChatFragment: Creating group chat with users: $userIds")
        ToastUtils.showText(ctx, "正在创建群聊...")

        // Both callbacks check isAdded before they post, so a reply that comes after the fragment
        // is detached shows nothing and does not navigate.
        NetworkManager.createChat(userIds, object : NetworkManager.Callback<CreateGroupData> {
            override fun onError(error: String) {
                AppLogger.e(TAG, "ChatFragment: Failed to create group chat: $error")
                if (isAdded) {
                    activity?.runOnUiThread {
                        showCreateGroupError(this@ChatFragment, error)
                    }
                }
            }

            override fun onSuccess(data: CreateGroupData) {
                AppLogger.d(
                    TAG,
                    "ChatFragment: Group chat created successfully, chatId=${data.chat_id}, name=${data.name}"
                )

                if (!isAdded) {
                    AppLogger.w(TAG, "ChatFragment: Fragment not attached, skip navigation")
                    return
                }

                activity?.runOnUiThread {
                    onCreateGroupSuccess(this@ChatFragment, data)
                }
            }
        })
    }

    fun onAddFriendMenuClick(dialog: Any, clickedView: View) {
        plusPopupWindow?.dismiss()
        try {
            val intent = Intent(requireContext(), AddFriendActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    fun onScanMenuClick(dialog: Any, clickedView: View) {
        plusPopupWindow?.dismiss()
        checkCameraPermissionAndOpenScan()
    }

    /**
     * Mode 1 is passed to the member picker as given. The picked ids come back through
     * onActivityResult under REQUEST_SELECT_CONTACTS.
     */
    fun onGroupChatMenuClick(dialog: Any, clickedView: View) {
        plusPopupWindow?.dismiss()
        val intent = Intent(requireContext(), GroupMemberSelectActivity::class.java).apply {
            putExtra("mode", 1)
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_SELECT_CONTACTS)
    }

    /**
     * Only an already granted permission opens the scanner at once. In both other branches the
     * rationale dialog is shown, and the system request starts only from its confirm button.
     */
    private fun checkCameraPermissionAndOpenScan() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openScanActivity()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showCameraPermissionRationale()
        } else {
            showCameraPermissionRationale()
        }
    }

    /**
     * Needs an attached activity for the dialog. Confirming launches the permission request, whose
     * result arrives through requestCameraPermissionLauncher.
     */
    private fun showCameraPermissionRationale() {
        val act = activity ?: return
        SkyDialogs.showIosConfirm(
            activity = act,
            title = "需要相机权限",
            message = "扫一扫功能需要使用相机来识别二维码，请授予相机权限",
            cancelText = "取消",
            confirmText = "授权",
            confirmTextColorRes = R.color.dialog_confirm_text,
            key = "camera_permission_rationale"
        ) {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * The static handlers take the fragment as a parameter, so menu and click code can reach its
     * members without holding an inner-class reference.
     */
    companion object {
        private const val REQUEST_SELECT_CONTACTS = 100
        private const val TAG = "A1a1"

        /**
         * Each menu handler dismisses the long-press popup first and then starts the network
         * action for the session and position captured when the menu opened.
         */
        @JvmStatic
        fun onDeleteMenuClick(session: ChatSession, fragment: ChatFragment, position: Int, clickedView: View) {
            AppLogger.d(TAG, "Menu clicked: Delete, session=${session.name}, chatId=${session.chatId}")
            fragment.popupWindow?.dismiss()
            fragment.deleteChat(session, position)
        }

        @JvmStatic
        fun onPinMenuClick(session: ChatSession, fragment: ChatFragment, position: Int, clickedView: View) {
            AppLogger.d(TAG, "Menu clicked: Pin, session=${session.name}, chatId=${session.chatId}, currentIsTop=${session.isTop}")
            fragment.popupWindow?.dismiss()
            fragment.toggleTop(session, position)
        }

        @JvmStatic
        fun onMuteMenuClick(session: ChatSession, fragment: ChatFragment, position: Int, clickedView: View) {
            AppLogger.d(TAG, "Menu clicked: Mute, session=${session.name}, chatId=${session.chatId}, currentIsDisturb=${session.isDisturb}")
            fragment.popupWindow?.dismiss()
            fragment.toggleDisturb(session, position)
        }

        @JvmStatic
        fun showCreateGroupError(fragment: ChatFragment, error: String) {
            fragment.context?.let { ctx ->
                ToastUtils.showText(ctx, "创建失败: $error")
            }
        }

        /**
         * The list refresh is asked for before navigating, so the new group is fetched even if
         * opening its chat screen fails. That failure is logged and shown as a toast.
         */
        @JvmStatic
        fun onCreateGroupSuccess(fragment: ChatFragment, data: CreateGroupData) {
            fragment.context?.let { ctx ->
                ToastUtils.showSuccess(ctx, "创建群聊成功")
                fragment.refreshWithDebounce()
                
                val chatId = data.chat_id
                AppLogger.d(TAG, "ChatFragment: Navigating to new group chat, chatId=$chatId")
                try {
                    ChatLauncher.startGroupChat(ctx, chatId, data.name)
                } catch (e: Exception) {
                    AppLogger.e(TAG, "ChatFragment: Failed to start GroupChatActivity", e)
                    ToastUtils.showText(ctx, "跳转失败: ${e.message}")
                }
            }
        }

        @JvmStatic
        fun onPlusMenuNoop() {
        }

        /**
         * The button is passed as the anchor, so the plus menu opens just below it.
         */
        @JvmStatic
        fun onPlusButtonClick(fragment: ChatFragment, button: ImageView, view: View) {
            fragment.showPlusMenu(button)
        }
    }
}
