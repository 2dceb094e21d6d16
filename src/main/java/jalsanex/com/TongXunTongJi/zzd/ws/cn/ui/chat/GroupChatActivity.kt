/*
 * Drives the group-chat screen on top of ChatRoomActivity. It adds an order-dispatch action bar, a
 * group announcement banner, and a kicked-out or disbanded banner, all fed by the talk-info
 * request in loadOrderDispatchConfig. Sender names and avatars are looked up in order: the
 * in-memory GroupMemberCache, then the group-member and user-info database caches, then fallbacks.
 * The results are written back to the message table and then copied into the on-screen items on
 * the UI thread. The fields isOrderDispatchEnabled, groupMemberCount and currentAnnouncement are
 * shared across these paths. onBindChatSpecificViews must run before anything that reads the
 * lateinit action-bar views.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.GroupMemberCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Message
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OrderDispatchCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.util.ArrayList

/**
 * Network callbacks update views through runOnUiThread. Member lookups that touch the database run
 * on plain background Threads started from refreshMessagesWithCache and loadAndCacheGroupMembers.
 */
class GroupChatActivity : ChatRoomActivity() {

    /**
     * Holds the last notice given to updateAnnouncementBanner. When it is blank, no banner is
     * shown and showAnnouncementDialog returns early.
     */
    private var currentAnnouncement: String = ""
    /** Group member count for title display */
    var groupMemberCount: Int = 0

    // Order dispatch UI elements
    private lateinit var llOrderDispatchActions: View
    private lateinit var btnOrderDispatch: View
    private lateinit var btnOrderRefund: View
    private lateinit var btnOrderDispatchDetail: View

    /** Whether order dispatch is enabled for this group */
    private var isOrderDispatchEnabled: Boolean = false

    override val isGroupChat: Boolean
        get() = true

    /**
     * The value 2 matches the chatType == 2 checks used throughout this class to tell a group chat
     * apart.
     */
    override val expectedChatType: Int? = 2

    /**
     * Assigns the four lateinit order-dispatch views. updateOrderDispatchActionsVisibility reads
     * llOrderDispatchActions without a guard, so it must not be called before this method has run.
     */
    override fun onBindChatSpecificViews() {
        llOrderDispatchActions = findViewById(R.id.ll_order_dispatch_actions)
        btnOrderDispatch = findViewById(R.id.btn_order_dispatch)
        btnOrderRefund = findViewById(R.id.btn_order_refund)
        btnOrderDispatchDetail = findViewById(R.id.btn_order_dispatch_detail)

        // The three buttons and the banner use the same listener class and differ only by the
        // integer code: 1, 2 and 3 here, and 0 for the banner.
        btnOrderDispatch.setOnClickListener(GroupChatClickListener(this, 1))
        btnOrderRefund.setOnClickListener(GroupChatClickListener(this, 2))
        btnOrderDispatchDetail.setOnClickListener(GroupChatClickListener(this, 3))

        llAnnouncementBanner?.setOnClickListener(GroupChatClickListener(this, 0))

        // Init order dispatch cache and load initial state
        OrderDispatchCache.init(this)
        // A null result means nothing is stored for this chat, so the flag keeps its default of
        // false until the network config arrives and updateOrderDispatchState persists a value.
        val cached = OrderDispatchCache.isEnabled(chatId)
        if (cached != null) isOrderDispatchEnabled = cached

        // Forwards every layout change of the input bar. Only height changes are acted on, so the
        // overlay margin tracks the input bar as it grows or shrinks.
        llInput.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onOrderDispatchLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }

        // Applies visibility from the cached flag straight away. At this point llInput may not be
        // measured yet, so its height counts as 0 in the margin.
        updateOrderDispatchActionsVisibility()
        // Posting to llInput defers GroupChatTask with code 3 until after the view's pending
        // layout, when its height is known.
        llInput.post(GroupChatTask(this, 3))
    }

    /**
     * Does nothing until the room exists. On return to the screen it re-resolves sender info from
     * the caches and fetches talk info again, so status, title and dispatch changes show up.
     */
    override fun onResumeChatSpecific() {
        if (chatId <= 0) return
        refreshMessagesWithCache()
        loadOrderDispatchConfig()
    }

    /**
     * Fetches members only when the memory cache has no entry for this group. The sendId is not
     * used.
     */
    override fun onGroupMemberCacheMiss(chatId: Int, sendId: Int) {
        if (chatId > 0 && !GroupMemberCache.isCached(chatId)) {
            loadAndCacheGroupMembers()
        }
    }

    override fun onIncomingSenderInfoInsufficient(chatId: Int, sendId: Int) {
        if (chatId <= 0) return
        // Hands the sender lookup to VoiceRetryTask with code 1 on the UI thread.
        runOnUiThread(VoiceRetryTask(this, chatId, sendId, 1))
    }

    /**
     * Opens group settings with the chat id and the current title as extras. This is skipped for a
     * room that is not yet created (chatId <= 0).
     */
    override fun onMoreClicked() {
        if (chatId <= 0) return
        val intent = Intent(this, GroupInfoActivity::class.java)
        intent.putExtra("chat_id", chatId)
        intent.putExtra("group_name", chatTitle)
        startActivity(intent)
    }

    /**
     * Starts two independent async requests, the member list and the talk info. Their callbacks
     * may finish in either order.
     */
    override fun initChatSpecific() {
        if (chatId <= 0) return

        loadAndCacheGroupMembers()
        loadOrderDispatchConfig()
    }

    /**
     * A blank title gets a fixed default text without a member count. Otherwise the
     * middle-ellipsized form is used.
     */
    override fun applyInitialTitle() {
        if (chatTitle.isBlank()) {
            tvTitle.text = "聊天"
        } else {
            applyGroupTitleMiddleEllipsize()
        }
    }

    /**
     * 群聊标题中间省略：群名长度>12时显示前6个字符+".."+后4个字符，再拼接人数。
     */
    private fun applyGroupTitleMiddleEllipsize() {
        if (chatTitle.isBlank()) return
        // The count suffix appears only after groupMemberCount has been set above 0, either by the
        // member list or by talk info. Before that, the title has no count.
        val countSuffix = if (groupMemberCount > 0) "($groupMemberCount)" else ""
        // For example, a 16-character name "ABCDEFGHIJKLMNOP" with 8 members becomes
        // "ABCDEF..MNOP(8)". A name of exactly 12 characters is shown whole.
        val displayName = if (chatTitle.length > 12) {
            val front = chatTitle.substring(0, 6)
            val back = chatTitle.substring(chatTitle.length - 4)
            "$front..$back"
        } else {
            chatTitle
        }
        tvTitle.text = "$displayName$countSuffix"
    }

    /**
     * When the plus drawer opens or closes, the dispatch bar's bottom margin must change by the
     * drawer's height.
     */
    override fun onPlusDrawerVisibilityChanged(visible: Boolean) {
        updateOrderDispatchOverlayPositionAndInsets()
    }

    /**
     * In multi-select mode the dispatch bar is hidden, so visibility is recomputed whenever the
     * mode toggles.
     */
    override fun onMultiSelectModeChanged(enabled: Boolean) {
        updateOrderDispatchActionsVisibility()
    }

    /**
     * Gates a dispatch action behind a server permission check. onAllowed runs on the UI thread
     * only on success. On error, the server's message is shown as a toast. With no room, a toast
     * is shown and no request is made.
     */
    private fun checkOrderDispatchPermission(onAllowed: () -> Unit) {
        if (chatId <= 0) {
            ToastUtils.showText(this, "房间未创建")
            return
        }
        NetworkManager.checkOrderSchedulingPermission(chatId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) { runOnUiThread { onAllowed() } }
            override fun onError(error: String) { runOnUiThread { ToastUtils.showText(this@GroupChatActivity, error) } }
        })
    }

    /**
     * Button actions use lambda codes 0 and 1, while the plus-menu items use 3 and 4. Opening the
     * detail screen does not go through the permission check.
     */
    fun onOrderDispatchClick() { checkOrderDispatchPermission(GroupChatActionLambda(this, 0)) }
    fun onOrderRefundClick() { checkOrderDispatchPermission(GroupChatActionLambda(this, 1)) }
    fun openOrderDispatchDetail() {
        val intent = Intent(this, OrderDispatchDetailActivity::class.java)
        intent.putExtra("chat_id", chatId)
        startActivity(intent)
    }

    /**
     * Item ids 10 to 12 must stay in step with onChatSpecificPlusMenuItemClicked. The items exist
     * only while the room exists and dispatch is enabled.
     */
    override fun addChatSpecificPlusMenuItems(menu: Menu) {
        if (chatId > 0 && isOrderDispatchEnabled) {
            menu.add(0, 10, 0, "派单")
            menu.add(0, 11, 0, "退单")
            menu.add(0, 12, 0, "派单详情")
        }
    }

    /**
     * Returns true for the three dispatch ids. Returns false for any other id so it can be handled
     * elsewhere.
     */
    override fun onChatSpecificPlusMenuItemClicked(itemId: Int): Boolean {
        when (itemId) {
            10 -> {
                checkOrderDispatchPermission(GroupChatActionLambda(this, 3))
                return true
            }
            11 -> {
                checkOrderDispatchPermission(GroupChatActionLambda(this, 4))
                return true
            }
            12 -> {
                openOrderDispatchDetail()
                return true
            }
        }
        return false
    }

    fun showAnnouncementDialog() {
        if (currentAnnouncement.isBlank()) return

        // Once the sheet reports the notice as read, the banner is rebuilt from the same text.
        AnnouncementDetailSheet.show(
            context = this,
            chatId = chatId,
            announcement = currentAnnouncement,
            onMarkedRead = {
                updateAnnouncementBanner(currentAnnouncement)
            }
        )
    }

    /**
     * Blank text hides the banner. Otherwise newlines become spaces in the preview only, and
     * currentAnnouncement keeps the original text for the detail sheet.
     */
    internal fun updateAnnouncementBanner(notice: String) {
        currentAnnouncement = notice
        if (notice.isBlank()) {
            llAnnouncementBanner?.visibility = View.GONE
        } else {
            llAnnouncementBanner?.visibility = View.VISIBLE
            // 换行转空格
            tvAnnouncementPreview?.text = notice.replace("\n", " ")
        }
    }

    /**
     * Status 2 is handled as removed from the group and 3 as disbanded, and both hide the input
     * bar. Any other value restores the input bar, so a later normal status re-enables sending.
     */
    internal fun updateGroupDisbandedBanner(isDeleted: Int) {
        when (isDeleted) {
            2 -> {
                llGroupDisbandedBanner?.visibility = View.VISIBLE
                tvGroupDisbandedTip?.text = "你已被移出该群聊"
                llInput.visibility = View.GONE
                AppLogger.d("A1a1", "Group status: Kicked out (isDeleted=2)")
            }
            3 -> {
                llGroupDisbandedBanner?.visibility = View.VISIBLE
                tvGroupDisbandedTip?.text = "该群聊已被解散"
                llInput.visibility = View.GONE
                AppLogger.d("A1a1", "Group status: Disbanded (isDeleted=3)")
            }
            else -> {
                llGroupDisbandedBanner?.visibility = View.GONE
                llInput.visibility = View.VISIBLE
                AppLogger.d("A1a1", "Group status: Normal (isDeleted=$isDeleted)")
            }
        }
    }

    /**
     * Acts only on a real change. The new value is persisted through OrderDispatchCache, so the
     * next open of this chat starts with it before the network answers.
     */
    internal fun updateOrderDispatchState(enabled: Boolean) {
        if (isOrderDispatchEnabled != enabled) {
            isOrderDispatchEnabled = enabled
            OrderDispatchCache.setEnabled(chatId, enabled)
            updateOrderDispatchActionsVisibility()
        }
    }

    /**
     * Called after talk info changes chatTitle or groupMemberCount. A blank title leaves the
     * existing text in place.
     */
    fun updateGroupTitle() {
        if (chatTitle.isBlank()) return
        applyGroupTitleMiddleEllipsize()
    }

    /**
     * Re-measures the dispatch bar once llInput has a real height after the posted task.
     */
    fun onInputLayoutPosted() {
        updateOrderDispatchOverlayPositionAndInsets()
    }

    private fun onOrderDispatchLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only the height is compared. Width-only or position-only changes do not trigger a
        // recalculation.
        if (bottom - top != oldBottom - oldTop) {
            updateOrderDispatchOverlayPositionAndInsets()
        }
    }

    fun updateOrderDispatchActionsVisibility() {
        // The bar is shown only when dispatch is enabled and multi-select is off.
        val shouldShow = isOrderDispatchEnabled && !isMultiSelectMode
        llOrderDispatchActions.visibility = if (shouldShow) View.VISIBLE else View.GONE
        updateOrderDispatchOverlayPositionAndInsets()
    }

    private fun updateOrderDispatchOverlayPositionAndInsets() {
        // Guards calls that can arrive before onBindChatSpecificViews, such as plus-drawer or
        // multi-select callbacks.
        if (!::llOrderDispatchActions.isInitialized) return

        // While multi-selecting, the bar is hidden and the current margin and padding are left as
        // they are.
        if (isMultiSelectMode) return

        val lp = llOrderDispatchActions.layoutParams as? ViewGroup.MarginLayoutParams
        if (lp != null) {
            // The bar sits just above the input bar and an open plus drawer. For example, a 120px
            // input bar plus a 300px drawer gives a bottom margin of 420px. With the drawer
            // closed, the margin is 120px.
            val inputHeight = llInput.height.takeIf { it > 0 } ?: 0
            val drawerHeight = if (isPlusDrawerVisible && llPlusDrawer != null) llPlusDrawer!!.height else 0
            val bottomMargin = inputHeight + drawerHeight
            // Reassigning layoutParams only on change avoids requesting a new layout on every
            // call.
            if (lp.bottomMargin != bottomMargin) {
                lp.bottomMargin = bottomMargin
                llOrderDispatchActions.layoutParams = lp
            }
        }

        val overlayHeight = if (llOrderDispatchActions.visibility == View.VISIBLE) {
            // A visible bar that has not been measured yet counts as 52dp, so the list is padded
            // before the first layout.
            llOrderDispatchActions.height.takeIf { it > 0 } ?: dpToPx(52)
        } else {
            0
        }
        // The list bottom padding is the bar height plus 6dp, so a 52dp bar gives 58dp. When the
        // bar is hidden, the padding is 10dp.
        val targetBottomPadding = if (overlayHeight > 0) {
            overlayHeight + dpToPx(6)
        } else {
            dpToPx(10)
        }

        if (rvMessages.paddingBottom != targetBottomPadding) {
            val lm = rvMessages.layoutManager as? LinearLayoutManager
            // Reads the last visible position before the padding changes.
            val firstVisible = lm?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
            val itemCount = rvMessages.adapter?.itemCount ?: 0
            // The list counts as near the bottom if it shows one of the last five items. For
            // example, with 100 items, a last visible position of 95 scrolls and 94 does not. An
            // empty list never scrolls.
            val shouldScroll = itemCount > 0 && firstVisible >= (itemCount - 5)

            rvMessages.setPadding(
                rvMessages.paddingLeft,
                rvMessages.paddingTop,
                rvMessages.paddingRight,
                targetBottomPadding
            )
            if (shouldScroll) {
                // Runs GroupChatTask with code 1 after the new padding has been applied.
                rvMessages.post(GroupChatTask(this, 1))
            }
        }
    }

    /**
     * Builds the outgoing name from the group remark only, first from memory and then from the
     * database. The member's plain name is never used here. If the lookup throws or no remark
     * exists, the global user name is used, then the fixed default.
     */
    override fun mySendUserNameForOutgoing(): String {
        try {
            val groupMember = GroupMemberCache.getMember(chatId, UserManager.userId)
            if (groupMember != null && groupMember.remark.isNotBlank()) {
                AppLogger.d("A1a1", "mySendUserNameForOutgoing: 使用群昵称='${groupMember.remark}'")
                return groupMember.remark
            }
            if (chatId > 0) {
                val groupMemberCache = DatabaseManager.getDatabase(this).groupMemberInfoCacheDao()
                    .getMember(chatId, UserManager.userId)
                if (groupMemberCache != null && groupMemberCache.remark.isNotBlank()) {
                    AppLogger.d("A1a1", "mySendUserNameForOutgoing: 从DB获取群昵称='${groupMemberCache.remark}'")
                    return groupMemberCache.remark
                }
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "mySendUserNameForOutgoing: error", e)
        }
        val name = UserManager.name?.takeIf { it.isNotBlank() } ?: "我"
        AppLogger.d("A1a1", "mySendUserNameForOutgoing: 使用全局名称='$name'")
        return name
    }

    override fun resolveSenderInfoForIncomingMessage(
        isMine: Boolean,
        chatId: Int,
        sendId: Int,
        initialName: String?,
        initialAvatar: String?,
        payloadName: String?,
        payloadAvatar: String?
    ): Pair<String?, String?> {
        var finalName: String? = null
        // Own messages always use the current user's avatar. For others, a non-blank payload
        // avatar wins over the initial one. The cache avatars below fill in only when both are
        // blank.
        var finalAvatar: String? = if (isMine) {
            UserManager.avatar
        } else {
            payloadAvatar?.takeIf { it.isNotBlank() } ?: initialAvatar?.takeIf { it.isNotBlank() }
        }

        try {
            val groupMember = GroupMemberCache.getMember(chatId, sendId)
            if (groupMember != null) {
                if (!isMine && finalAvatar.isNullOrBlank()) {
                    finalAvatar = groupMember.avatar_url
                }
                // A non-blank remark is preferred over the member's name.
                finalName = groupMember.remark?.takeIf { it.isNotBlank() } ?: groupMember.name
                AppLogger.d(
                    "A1a1",
                    "resolveSenderInfo: sendId=$sendId isMine=$isMine from memory cache, remark='${groupMember.remark}', name='${groupMember.name}', finalName='$finalName'"
                )
            }

            // Fall back to the database caches when memory had no usable name
            if (finalName.isNullOrBlank()) {
                val database = DatabaseManager.getDatabase(this)
                val groupMember = database.groupMemberInfoCacheDao().getMember(chatId, sendId)
                if (groupMember != null) {
                    if (!isMine && finalAvatar.isNullOrBlank()) {
                        finalAvatar = groupMember.avatarUrl
                    }
                    finalName = groupMember.remark?.takeIf { it.isNotBlank() } ?: groupMember.name
                    AppLogger.d(
                        "A1a1",
                        "resolveSenderInfo: sendId=$sendId isMine=$isMine from DB member cache, remark='${groupMember.remark}', name='${groupMember.name}', finalName='$finalName'"
                    )
                } else {
                    // The user-info cache is read only when no group-member row exists. A
                    // group-member row that exists but has a blank name does not fall through to
                    // it.
                    val userInfo = database.userInfoCacheDao().getUserInfo(sendId)
                    if (userInfo != null) {
                        if (!isMine && finalAvatar.isNullOrBlank()) {
                            finalAvatar = userInfo.avatarUrl
                        }
                        finalName = userInfo.remark?.takeIf { it.isNotBlank() } ?: userInfo.name
                        AppLogger.d(
                            "A1a1",
                            "resolveSenderInfo: sendId=$sendId isMine=$isMine from DB user cache, remark='${userInfo.remark}', name='${userInfo.name}', finalName='$finalName'"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "resolveSenderInfo: error", e)
        }

        // The final fallback for other senders may still be null when neither payload nor initial
        // name is set. For own messages it always yields a name.
        if (finalName.isNullOrBlank()) {
            finalName = if (isMine) {
                UserManager.name?.takeIf { it.isNotBlank() } ?: "我"
            } else {
                payloadName?.takeIf { it.isNotBlank() } ?: initialName?.takeIf { it.isNotBlank() }
            }
            AppLogger.d(
                "A1a1",
                "resolveSenderInfo: sendId=$sendId isMine=$isMine from fallback, finalName='$finalName'"
            )
        }
        return Pair(finalName, finalAvatar)
    }

    /**
     * Caches names and avatars carried by pushed messages and backfills stored messages for those
     * senders. Any exception abandons the rest of the batch without logging.
     */
    override fun onPushedMessagesReceived(messages: List<Message>) {
        if (chatId <= 0) return
        try {
            val database = DatabaseManager.getDatabase(this)
            val userInfoDao = database.userInfoCacheDao()
            val messageDao = database.messageDao()
            val currentTime = System.currentTimeMillis()
            val userInfoToSave = ArrayList<UserInfoCache>()
            val senderInfoMap = mutableMapOf<Int, Pair<String?, String?>>()
            messages.forEach { message ->
                val sendId = message.sendId
                // Own messages and non-positive sender ids are skipped.
                if (sendId > 0 && sendId != UserManager.userId) {
                    val avatarUrl = message.avatarUrl ?: message.user?.avatarUrl ?: message.user?.avatar
                    val fixedAvatar = fixUrl(avatarUrl)
                    // Name precedence: message sender name, then the user's remark, then nickName,
                    // then name. A blank result counts as none.
                    val senderDisplayName = (message.sendUserName ?: message.user?.remark ?: message.user?.nickName ?: message.user?.name)
                        ?.takeIf { it.isNotBlank() }
                    // A sender is saved only if it has either a name or an avatar. The stored
                    // remark is always empty.
                    if (senderDisplayName != null || !fixedAvatar.isNullOrBlank()) {
                        userInfoToSave.add(
                            UserInfoCache(
                                sendId,
                                senderDisplayName ?: "",
                                "",
                                fixedAvatar,
                                currentTime
                            )
                        )
                        // A later message from the same sender overwrites that sender's map entry.
                        senderInfoMap[sendId] = Pair(senderDisplayName ?: "", fixedAvatar)
                    }
                }
            }
            if (userInfoToSave.isNotEmpty()) {
                // distinctBy keeps the first UserInfoCache per user id in the batch.
                val uniqueUserInfo = userInfoToSave.distinctBy { it.userId }
                userInfoDao.insertAll(uniqueUserInfo)
                senderInfoMap.forEach { (sendId, pair) ->
                    val (name, avatarUrl) = pair
                    // A blank name is passed as null.
                    messageDao.updateSenderInfoForChat(chatId, sendId, name?.takeIf { it.isNotBlank() }, avatarUrl)
                }
            }
        } catch (_: Exception) { }
    }

    /**
     * Besides the dispatch flag, one talk-info response refreshes the title, member count,
     * announcement and removed or disbanded state.
     */
    private fun loadOrderDispatchConfig() {
        if (chatId <= 0) return
        NetworkManager.getTalkInfo(chatId, object : NetworkManager.Callback<TalkInfoData> {
            override fun onSuccess(data: TalkInfoData) {
                val config = data.setting.config
                // A missing config, or any value other than 1, means disabled.
                val enabled = config?.startDispatchOrder == 1
                val isDeleted = data.isDeleted
                AppLogger.d("A1a1", "getTalkInfo: chatId=$chatId, isDeleted=$isDeleted")
                val groupInfo = data.setting.group
                if (groupInfo != null) {
                    // Title precedence: chatName, then name, then the current title.
                    val updatedTitle = groupInfo.chatName?.takeIf { it.isNotBlank() }
                        ?: groupInfo.name?.takeIf { it.isNotBlank() }
                        ?: chatTitle
                    val newNotice = groupInfo.notice
                    val memberCount = groupInfo.num
                    runOnUiThread {
                        // Never replaces the title with a blank one.
                        if (!updatedTitle.isNullOrBlank() && updatedTitle != chatTitle) {
                            chatTitle = updatedTitle
                        }
                        // This overwrites any count set from the member list. Whichever callback
                        // finishes last wins.
                        groupMemberCount = memberCount
                        updateGroupTitle()
                        updateAnnouncementBanner(newNotice)
                        updateGroupDisbandedBanner(isDeleted)
                        updateOrderDispatchState(enabled)
                    }
                } else {
                    // With no group section, the title, count and announcement are left unchanged.
                    runOnUiThread {
                        updateGroupDisbandedBanner(isDeleted)
                        updateOrderDispatchState(enabled)
                    }
                }
            }

            override fun onError(error: String) {
                // On failure, GroupChatTask with code 5 runs on the UI thread.
                runOnUiThread(GroupChatTask(this@GroupChatActivity, 5))
            }
        })
    }

    /**
     * When members are cached, names are refreshed from memory and GroupChatTask code 2 runs on a
     * new thread. Otherwise the list is fetched, and a fetch error is only logged.
     */
    override fun loadAndCacheGroupMembers() {
        AppLogger.d("A1a1", "=== GroupChatActivity.loadAndCacheGroupMembers START ===")
        AppLogger.d("A1a1", "  chatId=$chatId, chatType=$chatType")
        AppLogger.d("A1a1", "  Current messages count=${items.size}")

        if (GroupMemberCache.isCached(chatId)) {
            AppLogger.d("A1a1", "  Group members already in memory cache")
            refreshMessagesWithCache()
            Thread(GroupChatTask(this, 2)).start()
            return
        }

        AppLogger.d("A1a1", "  Calling NetworkManager.getGroupMemberList...")
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                AppLogger.d("A1a1", "  ✓ Loaded ${data.size} group members")
                data.forEachIndexed { index, member ->
                    AppLogger.d("A1a1", "    Member[$index]: uid=${member.uid}, name=${member.name}, remark=${member.remark}, avatar=${member.avatar_url?.take(50)}")
                }
                // Set on the callback thread before GroupChatTask code 4 is posted to the UI
                // thread.
                groupMemberCount = data.size
                runOnUiThread(GroupChatTask(this@GroupChatActivity, 4))

                // The cache is filled before the backfill and the refresh, so buildSenderInfo
                // finds these members in memory.
                GroupMemberCache.cacheGroupMembers(chatId, data)

                data.forEach { member ->
                    upsertUserInfoAndBackfillMessages(
                        userId = member.uid,
                        name = member.name,
                        remark = member.remark,
                        avatarUrl = member.avatar_url,
                        chatId = chatId
                    )
                }
                runOnUiThread { refreshMessagesWithCache() }
            }

            override fun onError(error: String) {
                AppLogger.e("A1a1", "  ✗ Failed to load group members: $error")
            }
        })
    }

    /**
     * Runs on a background thread with a snapshot of items. Each distinct positive sender is
     * resolved from memory, then the group-member DB, then the user DB, then the UserManager for
     * oneself. Results go to the message table and then to the visible items on the UI thread.
     */
    internal fun buildSenderInfo(messages: ArrayList<UiChatMessage>) {
        val senderInfoMap = mutableMapOf<Int, Pair<String?, String?>>()
        val messageDao = DatabaseManager.getDatabase(this@GroupChatActivity).messageDao()
        val currentUserId = UserManager.userId
        val allSendIds = messages.map { it.sendId }.distinct()

        allSendIds.forEach { sendId ->
            if (sendId <= 0) return@forEach
            val isMyMessage = (sendId == currentUserId)
            val groupMember = GroupMemberCache.getMember(chatId, sendId)
            if (groupMember != null) {
                val displayName = groupMember.remark?.takeIf { it.isNotBlank() } ?: groupMember.name
                // For one's own messages, the avatar always comes from UserManager, whichever
                // cache supplied the name.
                val avatarUrl = if (isMyMessage) UserManager.avatar else groupMember.avatar_url
                senderInfoMap[sendId] = Pair(displayName, fixUrl(avatarUrl))
                AppLogger.d("A1a1", "  User $sendId isMine=$isMyMessage from memory cache: remark='${groupMember.remark}', name='${groupMember.name}', displayName='$displayName'")
            } else {
                try {
                    val database = DatabaseManager.getDatabase(this@GroupChatActivity)
                    val groupMemberCache = database.groupMemberInfoCacheDao().getMember(chatId, sendId)
                    if (groupMemberCache != null) {
                        val displayName = groupMemberCache.remark?.takeIf { it.isNotBlank() } ?: groupMemberCache.name
                        val avatarUrl = if (isMyMessage) UserManager.avatar else groupMemberCache.avatarUrl
                        senderInfoMap[sendId] = Pair(displayName, fixUrl(avatarUrl))
                        AppLogger.d("A1a1", "  User $sendId isMine=$isMyMessage from group-member DB cache: remark='${groupMemberCache.remark}', name='${groupMemberCache.name}', displayName='$displayName'")
                    } else {
                        val userInfo = database.userInfoCacheDao().getUserInfo(sendId)
                        if (userInfo != null) {
                            val displayName = userInfo.remark?.takeIf { it.isNotBlank() } ?: userInfo.name
                            val avatarUrl = if (isMyMessage) UserManager.avatar else userInfo.avatarUrl
                            senderInfoMap[sendId] = Pair(displayName, fixUrl(avatarUrl))
                            AppLogger.d("A1a1", "  User $sendId isMine=$isMyMessage from user DB cache: remark='${userInfo.remark}', name='${userInfo.name}', displayName='$displayName'")
                        } else if (isMyMessage) {
                            val displayName = UserManager.name?.takeIf { it.isNotBlank() } ?: "我"
                            senderInfoMap[sendId] = Pair(displayName, fixUrl(UserManager.avatar))
                            AppLogger.d("A1a1", "  User $sendId isMine=$isMyMessage from UserManager fallback: displayName='$displayName'")
                        } else {
                            AppLogger.d("A1a1", "  User $sendId not found in any cache")
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.e("A1a1", "  Error loading user $sendId from DB", e)
                }
            }
        }

        senderInfoMap.forEach { (sendId, pair) ->
            val (name, avatarUrl) = pair
            try {
                // A failed database update for one sender is ignored, and the remaining senders
                // are still written.
                messageDao.updateSenderInfoForChat(chatId, sendId, name, avatarUrl)
            } catch (_: Exception) { }
        }
        runOnUiThread { applySenderInfoToItems(senderInfoMap) }
    }

    /**
     * Must run on the UI thread because it mutates items and notifies the adapter. Changed entries
     * are replaced with copies, and a single full notify is sent only if at least one entry
     * changed.
     */
    internal fun applySenderInfoToItems(senderInfoMap: Map<Int, Pair<String?, String?>>) {
        var hasChanges = false
        var updatedCount = 0
        for (i in items.indices) {
            val msg = items[i]
            // Messages from senders not present in the map are left untouched.
            val senderInfo = senderInfoMap[msg.sendId] ?: continue
            val (newName, newAvatarUrl) = senderInfo
            val oldName = msg.sendUserName
            if (oldName != newName || msg.avatarUrl != newAvatarUrl) {
                AppLogger.d("A1a1", "  更新消息 sendId=${msg.sendId}: '$oldName' -> '$newName'")
                items[i] = msg.copy(sendUserName = newName, avatarUrl = newAvatarUrl)
                hasChanges = true
                updatedCount++
            }
        }
        if (hasChanges) {
            adapter.notifyDataSetChanged()
            AppLogger.d("A1a1", "[群聊] 刷新消息缓存: 共${items.size}条, 更新${updatedCount}条")
        } else {
            AppLogger.d("A1a1", "[群聊] 刷新消息缓存: 共${items.size}条, 无需更新")
        }
    }

    /**
     * Only group chats qualify. The result is true when the user cache is empty, when any entry is
     * older than 24 hours (86,400,000 ms), or when the check itself throws.
     */
    override fun shouldRefreshUserInfoCache(): Boolean {
        if (chatType != 2) return false
        return try {
            val database = DatabaseManager.getDatabase(this)
            val allCached = database.userInfoCacheDao().getAllUserInfo()
            if (allCached.isEmpty()) return true
            val currentTime = System.currentTimeMillis()
            val twentyFourHoursInMillis = 24 * 60 * 60 * 1000L
            allCached.any { cached -> currentTime - cached.lastUpdated > twentyFourHoursInMillis }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "Error checking cache freshness", e)
            true
        }
    }

    fun refreshOutdatedCache() {
        if (shouldRefreshUserInfoCache()) {
            AppLogger.d("A1a1", "  Cache outdated, refreshing in background...")
            // Runs GroupChatTask with code 0 on the UI thread when the check above returns true.
            runOnUiThread(GroupChatTask(this, 0))
        }
    }

    override fun onLocalMessagesLoadedAndDisplayed() {
        // Uses the cache if this group is already in memory. Otherwise the member list is fetched,
        // which ends with its own refresh.
        if (chatType == 2 && chatId > 0) {
            if (GroupMemberCache.isCached(chatId)) {
                refreshMessagesWithCache()
            } else {
                loadAndCacheGroupMembers()
            }
        }
    }

    override fun onNetworkMessagesLoadedAndDisplayed() {
        if (chatType == 2 && chatId > 0) {
            if (GroupMemberCache.isCached(chatId)) {
                refreshMessagesWithCache()
            } else {
                loadAndCacheGroupMembers()
            }
        }
    }

    override fun refreshMessagesWithCache() {
        if (chatType == 2 && chatId > 0) {
            // The copy lets the background thread read a fixed list while the UI thread keeps
            // changing items.
            val messagesToRefresh = ArrayList(items)
            Thread { buildSenderInfo(messagesToRefresh) }.start()
        }
    }

    fun clearAndReloadGroupMembers() {
        // Clearing first makes isCached false, so loadAndCacheGroupMembers always goes to the
        // network.
        GroupMemberCache.clearGroupCache(chatId)
        loadAndCacheGroupMembers()
    }

}
