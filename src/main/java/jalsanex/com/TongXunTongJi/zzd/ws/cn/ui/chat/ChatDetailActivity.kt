/*
 * Shows the settings screen for one chat: its member grid, the pin and do-not-disturb switches,
 * and actions to search, clear or report the chat, or to add people. The receiver id in the
 * launching intent picks the mode: nonzero means a one-to-one chat, and zero means a group
 * identified by chatId. Network calls go through NetworkManager callbacks. Each callback hands its
 * result to the UI thread through runOnUiThread, often wrapped in a small task object that calls
 * back into the public on… methods here. Clearing history first clears the server copy, then
 * deletes local messages on a background executor, then closes the screen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class ChatDetailActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate before initView runs, because loadSettings inside initView
     * already sends it to the server; it stays 0 when the extra is absent.
     */
    var chatId: Int = 0
    /**
     * Holds the last value the server confirmed, not the switch position; it changes only after a
     * load or a successful update, so error handlers can roll the switch back to it.
     */
    private var isTop = 0 // 1:开启置顶， 0:关闭置顶
    /**
     * Same role as isTop for do-not-disturb, and also the value pushed to NotificationHelper after
     * a successful change.
     */
    private var isDisturb = 0 // 1:开启免打扰， 0:关闭免打扰
    
    private lateinit var rvMembers: RecyclerView
    /**
     * Backing list shared by reference with the adapter, so it is changed only on the UI thread
     * and followed by notifyDataSetChanged; every load ends it with one extra item whose uid is 0
     * and whose flag is true.
     */
    private val members = mutableListOf<MemberGridItem>()
    /**
     * A single worker, so local clear jobs run one at a time off the main thread; it is shut down
     * in onDestroy.
     */
    private val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
    
    private lateinit var switchPin: Switch
    private lateinit var switchDnd: Switch

    private lateinit var adapter: MemberGridAdapter

    private fun initView() {
        findViewById<View>(R.id.backBtn).setOnClickListener(ChatDetailClickListener(this, 0))
        findViewById<TextView>(R.id.titleView).text = "聊天详情"
        
        rvMembers = findViewById(R.id.rvMembers)
        // Five columns, so a group of 9 members plus the trailing extra item fills two rows.
        rvMembers.layoutManager = GridLayoutManager(this, 5)
        
        adapter = MemberGridAdapter(members, DispatchLambda(2, this))
        rvMembers.adapter = adapter
        
        findViewById<View>(R.id.llSearchHistory).setOnClickListener(ChatDetailClickListener(this, 1))
        findViewById<View>(R.id.llClearHistory).setOnClickListener(ChatDetailClickListener(this, 2))
        findViewById<View>(R.id.llComplaint).setOnClickListener(ChatDetailClickListener(this, 3))
        
        switchPin = findViewById(R.id.switchPin)
        switchDnd = findViewById(R.id.switchDnd)
        
        switchPin.setOnCheckedChangeListener(ChatDetailCheckedListener(this, 0))
        switchDnd.setOnCheckedChangeListener(ChatDetailCheckedListener(this, 1))
        
        // Fetches the switch states right after the listeners are attached; the listeners ignore
        // these programmatic changes because isTop and isDisturb are set first.
        loadSettings()
    }

    fun openSearchHistory() {
        SearchChatHistoryActivity.start(this, chatId, 1)
    }

    fun openComplaint() {
        val contactName = intent.getStringExtra(EXTRA_CHAT_TITLE)
        ComplaintActivity.start(this, chatId, contactName)
    }

    fun onPinSwitchChanged(isChecked: Boolean) {
        // Sends a request only when the switch differs from the confirmed value. For example, when
        // isTop is already 1 and loadSettings checks the switch, 1 equals 1 and nothing is sent; a
        // rollback in onTopSettingError is ignored the same way.
        if ((if (isChecked) 1 else 0) != isTop) updateTopSetting(if (isChecked) 1 else 0)
    }

    fun onDndSwitchChanged(isChecked: Boolean) {
        // Same guard as the pin switch, comparing against isDisturb so programmatic resets do not
        // trigger another request.
        if ((if (isChecked) 1 else 0) != isDisturb) updateDisturbSetting(if (isChecked) 1 else 0)
    }
    
    private fun loadData() {
        val chatTitle = intent.getStringExtra(EXTRA_CHAT_TITLE) ?: "未知"
        val receiverId = intent.getIntExtra(EXTRA_RECEIVER_ID, 0)
        AppLogger.d("A1a1", "ChatDetailActivity.loadData: chatId=$chatId, receiverId=${receiverId}, title=$chatTitle")
        
        // A receiver id of 0, the default when the extra is missing, is treated as a group chat.
        if (receiverId != 0) {
            loadSingleChatData(receiverId, chatTitle)
        } else {
            loadGroupChatData()
        }
    }
    
    private fun loadGroupChatData() {
        AppLogger.d("A1a1", "ChatDetailActivity: Loading group chat data, chatId=$chatId")
        // Failure only reports the error; the grid keeps whatever it already showed.
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onError(error: String) {
                AppLogger.e("A1a1", "ChatDetailActivity: Failed to load group members: $error")
                runOnUiThread(ChatDetailTask(this@ChatDetailActivity, 3, error))
            }
            
            override fun onSuccess(data: List<GroupMember>) {
                AppLogger.d("A1a1", "ChatDetailActivity: Group members loaded: count=${data.size}")
                runOnUiThread {
                    members.clear()
                    for (member in data) {
                        // The group remark wins over the user name; an empty remark falls back to
                        // the name.
                        var displayName = member.remark
                        if (displayName.length == 0) {
                            displayName = member.name
                        }
                        val source = if (member.remark.length > 0) "群昵称(remark)" else "用户名(name)"
                        AppLogger.d("A1a1", "  Member: uid=${member.uid}, name=${member.name}, remark='${member.remark}', displayName='$displayName' (来源:$source), avatar=${member.avatar_url}")
                        members.add(MemberGridItem(member.uid, false, displayName, member.avatar_url))
                    }
                    // Appended after the real members, so the list always ends with this item.
                    members.add(MemberGridItem(0, true, "", null))
                    adapter.notifyDataSetChanged()
                    AppLogger.d("A1a1", "ChatDetailActivity: Members UI updated, total items=${members.size}")
                }
            }
        })
    }
    
    private fun loadSingleChatData(receiverId: Int, title: String) {
        NetworkManager.getUserDetail(receiverId, object : NetworkManager.Callback<UserDetailResponse> {
            override fun onError(error: String) {
                AppLogger.e("A1a1", "ChatDetailActivity: Failed to load user detail: $error")
                // Without user details, the chat title passed in the intent stands in as the name
                // and no avatar is shown.
                runOnUiThread {
                    members.clear()
                    members.add(MemberGridItem(receiverId, false, title, null))
                    members.add(MemberGridItem(0, true, "", null))
                    adapter.notifyDataSetChanged()
                }
            }
            
            override fun onSuccess(data: UserDetailResponse) {
                val user = data.user
                val avatarUrl = user?.avatar_url
                // A null user falls back to the chat title, but the local cache may still override
                // it in loadSingleChatMember.
                val name = user?.name ?: title
                data.relationship?.remark
                // 在新线程中处理数据库操作，避免阻塞主线程
                Thread(ChatDetailLoadTask(this@ChatDetailActivity, name, avatarUrl, receiverId)).start()
            }
        })
    }

    /**
     * Reads the user cache synchronously, then posts the chosen name to the UI thread. Any
     * database exception is swallowed and leaves cache null, so the chain simply skips cached
     * values.
     */
    fun loadSingleChatMember(receiverId: Int, name: String, avatarUrl: String?) {
        var cache: UserInfoCache? = null
        try {
            cache = DatabaseManager.getDatabase(this).userInfoCacheDao().getUserInfo(receiverId)
        } catch (e: Exception) {
        }
        // 优先使用本地备注，其次接口名称，再次缓存名称
        val displayName = cache?.remark?.takeIf { !it.isBlank() }
            ?: name.takeIf { !it.isBlank() }
            ?: cache?.name?.takeIf { !it.isBlank() }
            ?: "用户$receiverId"
        // Member list changes must happen on the UI thread, so only the computed values cross over
        // here. For example, with a blank cached remark, an API name of "Li" and receiverId 42,
        // the shown name is "Li"; if every value is blank it becomes the fixed prefix followed by
        // 42.
        runOnUiThread(ChatDetailLoadTask(this, receiverId, displayName, avatarUrl))
    }

    /**
     * Must run on the UI thread because it mutates the list that the adapter reads.
     */
    fun showSingleChatMember(receiverId: Int, displayName: String, avatarUrl: String?) {
        members.clear()
        AppLogger.d("A1a1", "ChatDetailActivity: Single chat user loaded: name=$displayName, avatar=$avatarUrl")
        members.add(MemberGridItem(receiverId, false, displayName, avatarUrl))
        members.add(MemberGridItem(0, true, "", null))
        adapter.notifyDataSetChanged()
    }

    fun showClearHistoryConfirmDialog() {
        // The key embeds chatId, so each chat gets its own key; the final lambda starts the clear
        // only after the user confirms.
        SkyDialogs.showIosConfirm(this, "清空聊天记录", "确定要清空所有聊天记录吗？", "取消", "清空", R.color.red, false, "clear_chat_history_$chatId", null, { clearChatHistory() })
    }
    
    /**
     * The server copy is cleared first. Local deletion is scheduled only after that succeeds, so a
     * network failure leaves local messages untouched.
     */
    fun clearChatHistory() {
        showLoading()
        NetworkManager.clearChatHistory(chatId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // After onDestroy has shut the executor down, a late callback falls back to a
                // one-off thread instead of submitting to the stopped executor.
                if (executor.isShutdown) Thread(ChatDetailActionTask(this@ChatDetailActivity, 0)).start()
                else executor.execute(ChatDetailActionTask(this@ChatDetailActivity, 0))
            }
            override fun onError(error: String) {
                runOnUiThread(ChatDetailTask(this@ChatDetailActivity, 0, error))
            }
        })
    }

    /**
     * Runs on a worker thread. It deletes the stored messages and records the clear in
     * ChatStateStore, and any exception from either step is routed to the failure path instead of
     * crashing the worker.
     */
    fun clearLocalHistory() {
        try {
            DatabaseManager.getDatabase(this).messageDao().clearByChatId(chatId)
            ChatStateStore.markChatCleared(this, chatId)
            runOnUiThread(ChatDetailActionTask(this, 1))
        } catch (e: Exception) {
            AppLogger.e("A1a1", "ChatDetailActivity: 清空本地数据库失败", e)
            runOnUiThread(ChatDetailActionTask(this, 2))
        }
    }

    fun onHistoryCleared() {
        hideLoading()
        ToastUtils.showSuccess(this, "聊天记录已清空")
        // Closes the screen once both the server copy and the local copy are cleared.
        finish()
    }

    fun onLocalClearFailed() {
        hideLoading()
        ToastUtils.showText(this, "清空失败")
    }

    fun onClearHistoryError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "清空失败: $error")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful contact pick with a non-empty id string goes on to create or extend a
        // group.
        if (requestCode == REQUEST_SELECT_CONTACTS && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("user_ids")?.let { userIds ->
                if (userIds.isNotEmpty()) {
                    AppLogger.d("A1a1", "ChatDetailActivity: 用户选择了联系人 userIds=$userIds")
                    createGroupChat(userIds)
                }
            }
        }
    }
    
    /**
     * The same contact picker result leads to two different requests depending on whether this
     * screen is showing a one-to-one chat or a group.
     */
    private fun createGroupChat(userIds: String) {
        val receiverId = intent.getIntExtra(EXTRA_RECEIVER_ID, 0)
        AppLogger.d("A1a1", "ChatDetailActivity.createGroupChat called: chatId=$chatId, receiverId=$receiverId, userIds=$userIds")
        ToastUtils.showText(this, "正在处理...")
        
        if (receiverId != 0) {
            // 单聊升级为群聊：使用createChat接口创建新群聊
            val fullReceiverId = "$receiverId,$userIds"
            AppLogger.d("A1a1", "ChatDetailActivity: 单聊升级为群聊，原好友ID=$receiverId，新添加用户IDs=$userIds")
            AppLogger.d("A1a1", "ChatDetailActivity: 调用createChat接口，完整的receiver_id=$fullReceiverId")
            
            NetworkManager.createChat(fullReceiverId, object : NetworkManager.Callback<CreateGroupData> {
                override fun onSuccess(data: CreateGroupData) {
                    AppLogger.d("A1a1", "========== 群聊创建成功 ==========")
                    AppLogger.d("A1a1", "群聊ID: ${data.chat_id}")
                    AppLogger.d("A1a1", "群聊名称: ${data.name}")
                    AppLogger.d("A1a1", "群聊类型: ${data.type}")
                    AppLogger.d("A1a1", "成员数量: ${data.num}")
                    AppLogger.d("A1a1", "创建者UID: ${data.uid}")
                    AppLogger.d("A1a1", "邀请的用户IDs: $fullReceiverId")
                    AppLogger.d("A1a1", "================================")
                    runOnUiThread {
                        ToastUtils.showSuccess(this@ChatDetailActivity, "创建群聊成功")
                        // Set before the new chat is launched, so ChatRoomActivity can see the
                        // flag when it resumes.
                        ChatRoomActivity.shouldFinishSingleChatAfterGroupCreated = true
                        // A null group name falls back to a default label.
                        ChatLauncher.startChat(this@ChatDetailActivity, data.chat_id, data.name ?: "群聊", 0, 2, null)
                        finish()
                    }
                }
                
                override fun onError(error: String) {
                    AppLogger.e("A1a1", "ChatDetailActivity: 创建群聊失败: $error")
                    runOnUiThread(ChatDetailTask(this@ChatDetailActivity, 1, error))
                }
            })
        } else {
            // 群聊添加成员：使用groupAddUser接口
            AppLogger.d("A1a1", "ChatDetailActivity: 群聊添加成员，chatId=$chatId，新增用户IDs=$userIds")
            // Adds the picked ids to the existing group identified by chatId.
            NetworkManager.groupAddUser(chatId, userIds, object : NetworkManager.Callback<CreateGroupData> {
                override fun onSuccess(data: CreateGroupData) {
                    AppLogger.d("A1a1", "========== 添加群成员成功 ==========")
                    AppLogger.d("A1a1", "群聊ID: ${data.chat_id}")
                    AppLogger.d("A1a1", "群聊名称: ${data.name}")
                    AppLogger.d("A1a1", "成员数量: ${data.num}")
                    AppLogger.d("A1a1", "新增用户IDs: $userIds")
                    AppLogger.d("A1a1", "================================")
                    runOnUiThread(ChatDetailActionTask(this@ChatDetailActivity, 3))
                }
                
                override fun onError(error: String) {
                    AppLogger.e("A1a1", "ChatDetailActivity: 添加成员失败: $error")
                    runOnUiThread(ChatDetailTask(this@ChatDetailActivity, 2, error))
                }
            })
        }
    }

    fun onGroupMembersError(error: String) {
        ToastUtils.showText(this, "加载群成员失败: $error")
    }

    fun onCreateGroupError(error: String) {
        ToastUtils.showText(this, "创建群聊失败: $error")
    }

    fun onMembersAdded() {
        ToastUtils.showSuccess(this, "添加成员成功")
        finish()
    }

    fun onAddMembersError(error: String) {
        ToastUtils.showText(this, "添加成员失败: $error")
    }

    /**
     * On failure the error is only logged, so both switches keep their layout state and isTop and
     * isDisturb stay 0.
     */
    private fun loadSettings() {
        AppLogger.d("A1a1", "ChatDetailActivity: Loading settings for chatId=$chatId")
        NetworkManager.getTalkInfo(chatId, object : NetworkManager.Callback<TalkInfoData> {
            override fun onSuccess(data: TalkInfoData) {
                AppLogger.d("A1a1", "ChatDetailActivity: Settings loaded - isTop=${data.setting.isTop}, isDisturb=${data.setting.isDisturb}")
                runOnUiThread {
                    // The fields are assigned before the switches, so the change listeners see
                    // matching values and send nothing back.
                    isTop = data.setting.isTop
                    isDisturb = data.setting.isDisturb
                    switchPin.isChecked = isTop == 1
                    switchDnd.isChecked = isDisturb == 1
                }
            }
            override fun onError(error: String) {
                AppLogger.e("A1a1", "ChatDetailActivity: Failed to load settings: $error")
            }
        })
    }

    /**
     * While the request is in flight, the switch already shows the new state but isTop still holds
     * the old one.
     */
    private fun updateTopSetting(newValue: Int) {
        AppLogger.d("A1a1", "ChatDetailActivity: Updating top setting: $newValue")
        NetworkManager.setChatTop(chatId, newValue, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                AppLogger.d("A1a1", "ChatDetailActivity: Top setting updated successfully")
                runOnUiThread(ChatDetailSettingTask(this@ChatDetailActivity, newValue, 1))
            }
            override fun onError(error: String) {
                AppLogger.e("A1a1", "ChatDetailActivity: Failed to update top setting: $error")
                runOnUiThread(ChatDetailTask(this@ChatDetailActivity, 5, error))
            }
        })
    }

    fun onTopSettingUpdated(newValue: Int) {
        isTop = newValue
        ToastUtils.showSuccess(this, if (newValue == 1) "已置顶" else "取消置顶")
    }

    fun onTopSettingError(error: String) {
        // Moves the switch back to the last confirmed state; the guard in onPinSwitchChanged keeps
        // this from sending another request.
        switchPin.isChecked = isTop == 1
        ToastUtils.showText(this, "操作失败: $error")
    }

    private fun updateDisturbSetting(newValue: Int) {
        AppLogger.d("A1a1", "ChatDetailActivity: Updating disturb setting: $newValue")
        NetworkManager.setChatDisturb(chatId, newValue, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                AppLogger.d("A1a1", "ChatDetailActivity: Disturb setting updated successfully")
                runOnUiThread(ChatDetailSettingTask(this@ChatDetailActivity, newValue, 0))
            }
            override fun onError(error: String) {
                AppLogger.e("A1a1", "ChatDetailActivity: Failed to update disturb setting: $error")
                runOnUiThread(ChatDetailTask(this@ChatDetailActivity, 4, error))
            }
        })
    }

    fun onDisturbSettingUpdated(newValue: Int) {
        isDisturb = newValue
        // Keeps the local notification mute state in step with the server only after the server
        // accepts the change.
        NotificationHelper.setDisturbStatus(this, chatId, newValue == 1)
        ToastUtils.showSuccess(this, if (newValue == 1) "已开启免打扰" else "已关闭免打扰")
    }

    fun onDisturbSettingError(error: String) {
        // Reverts the switch to the confirmed value, with no new request thanks to the guard in
        // onDndSwitchChanged.
        switchDnd.isChecked = isDisturb == 1
        ToastUtils.showText(this, "操作失败: $error")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // Must come before initView, because initView calls loadSettings, which uses chatId.
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        initView()
        loadData()
    }

    companion object {
        private const val EXTRA_CHAT_ID: String = "chat_id"
        private const val EXTRA_CHAT_TITLE: String = "chat_title"
        private const val EXTRA_RECEIVER_ID: String = "receiver_id"
        
        @Volatile
        var shouldFinish: Boolean = false
        private const val REQUEST_SELECT_CONTACTS = 100

        /**
         * Pass 0 as receiverId to open the screen in group mode.
         */
        fun start(context: android.content.Context, chatId: Int, title: String?, receiverId: Int) {
            val intent = Intent(context, ChatDetailActivity::class.java)
            intent.putExtra(EXTRA_CHAT_ID, chatId)
            intent.putExtra(EXTRA_CHAT_TITLE, title)
            intent.putExtra(EXTRA_RECEIVER_ID, receiverId)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.d("A1a1", "ChatDetailActivity onResume: shouldFinish=$shouldFinish")
        if (shouldFinish) {
            // Cleared before finishing, so a raised flag closes only one resumed instance.
            shouldFinish = false
            AppLogger.d("A1a1", "ChatDetailActivity finishing...")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the worker; any clear callback that arrives later uses its own thread instead.
        executor.shutdown()
    }
}
