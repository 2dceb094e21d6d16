/*
 * Loads a group chat's members and settings from NetworkManager on every resume and keeps them in
 * private fields. It renders them into a five-column member grid, text rows and switches. Row taps
 * reach the companion's @JvmStatic handlers through GroupInfoClickListener, and switch changes
 * reach them through GroupInfoCheckListener. Each handler either opens an editing screen or sends
 * a request, and request results return on the UI thread through small runnables. The request
 * methods never write the setting fields themselves. Those fields change only when settings load
 * or in the companion's success handlers, so applySwitches can always redraw the last confirmed
 * state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.GroupMemberCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupNoticeData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkSetting
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatStateStore
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.NotificationHelper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.util.concurrent.Executors

/**
 * Group chat details: the member grid (add, remove), name, announcement, QR code, my nickname,
 * group remark, history search and clearing, pin/mute/save-to-contacts switches, management for
 * the owner and admins, order dispatch settings, move to a grouping, report, and exit.
 * Started from GroupChatActivity with chat_id and group_name.
 */
class GroupInfoActivity : BaseActivity() {

    /**
     * Public because the companion's handlers and the anonymous callbacks read it. It stays 0 when
     * the chat_id extra is missing.
     */
    var chatId: Int = 0
    private var groupName = ""
    private var groupNotice = ""
    private var groupRemark = ""
    private var myNickname = ""
    /**
     * Starts as a plain member until a load says otherwise. Both showGroupMembers and
     * applySettings overwrite it, so whichever load answers last decides the role.
     */
    private var role = GroupManagementActivity.ROLE_MEMBER
    private var onlyAdminModify = false
    /**
     * 1 means on for top, disturb and order dispatch. For saveAddressBook, 1 means saved, and
     * unchecking sends 2, which is also the starting value.
     */
    private var isTop = 0
    private var isDisturb = 0
    private var saveAddressBook = 2
    private var orderDispatch = 0
    /**
     * Only the members-row handlers set this to true, and nothing sets it back, so the grid stays
     * expanded for the rest of this activity's life.
     */
    private var showAllMembers = false

    private val members = mutableListOf<GroupMember>()
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val gridItems = mutableListOf<MemberItem>()
    /**
     * A single thread, so local database work from repeated clears runs one task at a time, in
     * order.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private lateinit var tvTitle: TextView
    private lateinit var tvMembersTitle: TextView
    private lateinit var tvMoreMembers: TextView
    private lateinit var tvGroupName: TextView
    private lateinit var tvGroupNotice: TextView
    private lateinit var tvMyNickname: TextView
    private lateinit var tvGroupRemark: TextView
    private lateinit var switchTop: Switch
    private lateinit var switchMute: Switch
    private lateinit var switchSaveContacts: Switch
    private lateinit var switchOrderDispatch: Switch
    private lateinit var llManagement: View
    private lateinit var llOrderDispatch: View
    private lateinit var memberAdapter: ChatHistoryFileState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_info)
        applySystemBarInsets(findViewById(R.id.root))
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        groupName = intent.getStringExtra(EXTRA_GROUP_NAME) ?: ""
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so edits made on the screens this one opens show up here.
        loadGroupMembers()
        loadGroupSettings()
    }

    /**
     * shutdown() refuses new tasks but lets a queued history clear finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tv_title)
        tvMembersTitle = findViewById(R.id.tv_members_title)
        tvMoreMembers = findViewById(R.id.tv_more_members)
        tvGroupName = findViewById(R.id.tv_group_name)
        tvGroupNotice = findViewById(R.id.tv_group_notice)
        tvMyNickname = findViewById(R.id.tv_my_nickname)
        tvGroupRemark = findViewById(R.id.tv_group_remark)
        switchTop = findViewById(R.id.switch_top)
        switchMute = findViewById(R.id.switch_mute)
        switchSaveContacts = findViewById(R.id.switch_save_contacts)
        switchOrderDispatch = findViewById(R.id.switch_order_dispatch)
        llManagement = findViewById(R.id.ll_group_management)
        llOrderDispatch = findViewById(R.id.ll_order_dispatch)
        tvTitle.text = "聊天信息"
        tvGroupName.text = groupName

        val rvMembers = findViewById<RecyclerView>(R.id.rv_members)
        // Five columns. MAX_COLLAPSED_MEMBERS of 15 fills exactly three rows when collapsed.
        rvMembers.layoutManager = GridLayoutManager(this, 5)
        // The grid's tiles and the add-member row (onAddMemberClicked) share this same
        // DispatchLambda(10) handler, so both behave alike.
        memberAdapter = ChatHistoryFileState(gridItems, DispatchLambda(10, this))
        rvMembers.adapter = memberAdapter

        // Each pair maps a row's view id to the code that its GroupInfoClickListener receives. The
        // codes 0 to 14 are each used once.
        val clicks = listOf(
            R.id.iv_back to 0, R.id.ll_members_title to 1, R.id.ll_group_name to 2, R.id.ll_group_notice to 3,
            R.id.ll_qr_code to 4, R.id.ll_add_member to 5, R.id.ll_my_nickname to 6, R.id.ll_search_history to 7,
            R.id.ll_clear_history to 8, R.id.ll_complaint to 9, R.id.ll_move_to_grouping to 10,
            R.id.ll_group_management to 11, R.id.tv_exit_group to 12, R.id.tv_more_members to 13,
            R.id.ll_group_remark to 14
        )
        for ((id, code) in clicks) findViewById<View>(id).setOnClickListener(GroupInfoClickListener(this, code))
        findViewById<View>(R.id.ll_dispatch_add_members).setOnClickListener { openOrderDispatchMembers(1) }
        findViewById<View>(R.id.ll_dispatch_remove_members).setOnClickListener { openOrderDispatchMembers(2) }
        // Runs before any settings have loaded, so the switches first show the field defaults: all
        // off, with the dispatch members row hidden.
        applySwitches()
    }

    /** Sets the switches to the confirmed values with their listeners detached, so no request is sent. */
    internal fun applySwitches() {
        // The list index becomes the GroupInfoCheckListener code: 0 for top, 1 for mute, 2 for
        // save to contacts. Reordering this list changes which setting each switch sends.
        val switches = listOf(switchTop to (isTop == 1), switchMute to (isDisturb == 1), switchSaveContacts to (saveAddressBook == 1))
        // Detaching the listener before setting isChecked keeps this redraw from being taken for a
        // user toggle and sending a request.
        switches.forEachIndexed { code, (sw, checked) ->
            sw.setOnCheckedChangeListener(null)
            sw.isChecked = checked
            sw.setOnCheckedChangeListener(GroupInfoCheckListener(this, code))
        }
        // The order dispatch switch gets the same detach and reattach treatment, but it uses an
        // inline lambda instead of GroupInfoCheckListener.
        switchOrderDispatch.setOnCheckedChangeListener(null)
        switchOrderDispatch.isChecked = orderDispatch == 1
        switchOrderDispatch.setOnCheckedChangeListener { _, checked -> updateOrderDispatchSetting(if (checked) 1 else 0) }
        // The rows for adding and removing dispatch members are shown only while dispatch is on.
        findViewById<View>(R.id.ll_dispatch_members).visibility = if (orderDispatch == 1) View.VISIBLE else View.GONE
    }

    // ---------- members ----------

    private fun loadGroupMembers() {
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                runOnUiThread(DispatchRunnable(MEMBERS_LOADED, this@GroupInfoActivity, data))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "加载群成员失败: $error", 3))
            }
        })
    }

    /**
     * If the current user is not in the list, myNickname and role keep their earlier values.
     */
    fun showGroupMembers(list: List<GroupMember>) {
        members.clear()
        members.addAll(list)
        // The cache is rewritten on each successful load, and onGroupExited clears it for this
        // chat.
        GroupMemberCache.cacheGroupMembers(chatId, list)
        list.firstOrNull { it.uid == UserManager.userId }?.let { me ->
            myNickname = me.remark
            role = me.role
        }
        tvMyNickname.text = myNickname.ifEmpty { "未设置" }
        // Both counts use the full list size, even while the grid shows fewer members.
        tvTitle.text = "聊天信息(${list.size})"
        tvMembersTitle.text = "群成员(${list.size})"
        // Called after role may have changed, because the role decides whether the remove tile
        // appears and how many members fit.
        refreshMemberGrid()
        updateRoleViews()
    }

    private fun refreshMemberGrid() {
        // Owners and admins get a remove tile as well as the add tile.
        val canRemove = role == GroupManagementActivity.ROLE_OWNER || role == GroupManagementActivity.ROLE_ADMIN
        // Collapsed, the grid keeps room for the add and remove tiles in three rows of five.
        val limit = if (showAllMembers) members.size else MAX_COLLAPSED_MEMBERS - (if (canRemove) 2 else 1)
        gridItems.clear()
        members.take(limit).forEach { m ->
            gridItems.add(MemberItem(m.remark.ifEmpty { m.name }, m.avatar_url, false, false, m.uid, m.is_friend == 1))
        }
        // The add tile is always appended after the members, and the remove tile follows it only
        // for managers.
        gridItems.add(MemberItem("", null, isAdd = true))
        if (canRemove) gridItems.add(MemberItem("", null, isDelete = true))
        // Once expanded, limit equals the list size, so the "more" row hides even for large
        // groups.
        tvMoreMembers.visibility = if (!showAllMembers && members.size > limit) View.VISIBLE else View.GONE
        memberAdapter.notifyDataSetChanged()
    }

    private fun updateRoleViews() {
        // Owners and admins see both the management row and the order dispatch section, and
        // everyone else sees neither.
        val isManager = role == GroupManagementActivity.ROLE_OWNER || role == GroupManagementActivity.ROLE_ADMIN
        llManagement.visibility = if (isManager) View.VISIBLE else View.GONE
        llOrderDispatch.visibility = if (isManager) View.VISIBLE else View.GONE
    }

    /**
     * userIds is a comma-separated id string returned by the add-members screen.
     */
    fun addGroupMembers(userIds: String) {
        NetworkManager.groupAddUser(chatId, userIds, object : NetworkManager.Callback<CreateGroupData> {
            override fun onSuccess(data: CreateGroupData) {
                // Entries that do not parse after trimming are dropped. For example, "3, 7,x"
                // marks ids 3 and 7.
                ChatStateStore.markAddedMembers(this@GroupInfoActivity, chatId, userIds.split(",").mapNotNull { it.trim().toIntOrNull() })
                runOnUiThread(GroupInfoActionRunnable(this@GroupInfoActivity, 0))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "添加成员失败: $error", 0))
            }
        })
    }

    // ---------- settings ----------

    private fun loadGroupSettings() {
        NetworkManager.getTalkInfo(chatId, object : NetworkManager.Callback<TalkInfoData> {
            override fun onSuccess(data: TalkInfoData) {
                runOnUiThread(UiCallbackRunnable(0, this@GroupInfoActivity, data))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "加载群设置失败: $error", 4))
            }
        })
    }

    /**
     * Only the nested setting object is used. The other fields of TalkInfoData are ignored here.
     */
    fun onSettingsLoaded(data: TalkInfoData) = applySettings(data.setting)

    private fun applySettings(setting: TalkSetting) {
        isTop = setting.isTop
        isDisturb = setting.isDisturb
        // When the group object is null, the name, notice, remark, nickname, role, save flag and
        // admin-only flag all keep their current values.
        setting.group?.let { g ->
            groupName = g.name
            groupNotice = g.notice
            groupRemark = g.chatName
            myNickname = g.remark
            role = g.role
            saveAddressBook = g.saveAddressBook
            onlyAdminModify = g.onlyAdminUpdateName == 1
        }
        // A missing config or any value other than 1 counts as dispatch off.
        orderDispatch = if (setting.config?.startDispatchOrder == 1) 1 else 0
        tvGroupName.text = groupName
        tvGroupNotice.text = groupNotice.ifEmpty { "未设置" }
        tvGroupRemark.text = groupRemark.ifEmpty { "未设置" }
        tvMyNickname.text = myNickname.ifEmpty { "未设置" }
        applySwitches()
        updateRoleViews()
        // The grid is rebuilt because the role from settings can add or remove the remove tile and
        // change the collapsed limit.
        refreshMemberGrid()
    }

    /**
     * Sends the value but leaves isTop unchanged here. A failure can therefore redraw the switch
     * from the old value.
     */
    fun updateTopSetting(value: Int) {
        NetworkManager.setChatTop(chatId, value, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupInfoSettingTask(this@GroupInfoActivity, value, 2))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "操作失败: $error", 8))
            }
        })
    }

    fun updateDisturbSetting(value: Int) {
        NetworkManager.setChatDisturb(chatId, value, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupInfoSettingTask(this@GroupInfoActivity, value, 0))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "操作失败: $error", 6))
            }
        })
    }

    fun updateOrderDispatchSetting(value: Int) {
        NetworkManager.updateOrderSchedulingSwitch(chatId, value, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupInfoSettingTask(this@GroupInfoActivity, value, 1))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "操作失败: $error", 7))
            }
        })
    }

    /**
     * On success this sets saveAddressBook directly without calling applySwitches, since the
     * switch already shows the value the user chose.
     */
    fun updateSaveAddressBook(value: Int) {
        NetworkManager.saveToAddressBook(chatId, value, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread {
                    saveAddressBook = value
                    ToastUtils.showSuccess(this@GroupInfoActivity, if (value == 1) "已保存到通讯录" else "已从通讯录移除")
                }
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "操作失败: $error", 8))
            }
        })
    }

    // ---------- history, grouping, exit ----------

    fun clearChatHistory() {
        // The loading indicator is hidden on both the success path and the failure path.
        showLoading()
        NetworkManager.clearChatHistory(chatId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                // The local messages are cleared only after the server has cleared its copy.
                executor.execute {
                    // Any exception from the local clear is caught and reported as a failure. In
                    // that case the server copy is already cleared but the local messages may
                    // remain.
                    try {
                        DatabaseManager.getDatabase(this@GroupInfoActivity).messageDao().clearByChatId(chatId)
                        ChatStateStore.markChatCleared(this@GroupInfoActivity, chatId)
                        runOnUiThread(GroupInfoActionRunnable(this@GroupInfoActivity, 1))
                    } catch (e: Exception) {
                        AppLogger.e("A1a1", "GroupInfoActivity: 清空本地数据库失败", e)
                        runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "清空失败", 1))
                    }
                }
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "清空失败: $error", 1))
            }
        })
    }

    /**
     * On success, onGroupExited clears the member cache and leaves for the main screen.
     */
    fun exitGroup() {
        showLoading()
        NetworkManager.exitGroup(chatId, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupInfoActionRunnable(this@GroupInfoActivity, 4))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "退出失败: $error", 2))
            }
        })
    }

    /**
     * groupingIds is the raw id string returned by MoveToGroupingActivity, passed on unchanged.
     */
    fun moveGroupToGrouping(groupingIds: String) {
        NetworkManager.moveGroupToGrouping(chatId, groupingIds, object : NetworkManager.Callback<Any> {
            override fun onSuccess(data: Any) {
                runOnUiThread(GroupInfoActionRunnable(this@GroupInfoActivity, 6))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupInfoTaskRunnable(this@GroupInfoActivity, "移动失败: $error", 5))
            }
        })
    }

    /**
     * mode 1 opens the screen for adding dispatch members and mode 2 opens it for removing them.
     * The screen is started without waiting for a result.
     */
    private fun openOrderDispatchMembers(mode: Int) {
        val intent = Intent(this, OrderDispatchMemberSelectActivity::class.java)
        intent.putExtra("chat_id", chatId)
        intent.putExtra("mode", mode)
        startActivity(intent)
    }

    /**
     * Keeps only non-null, non-empty URLs and then the first nine. For example, null, "a", "" and
     * "b" give ["a", "b"].
     */
    private fun avatarUrls(): ArrayList<String> =
        ArrayList(members.mapNotNull { it.avatar_url?.takeIf { url -> url.isNotEmpty() } }.take(9))

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A missing or empty id string sends no request.
            REQUEST_ADD_MEMBERS -> data?.getStringExtra("user_ids")?.takeIf { it.isNotEmpty() }?.let { addGroupMembers(it) }
            REQUEST_MOVE_TO_GROUPING -> data?.getStringExtra("extra_result_selected_ids")?.takeIf { it.isNotEmpty() }?.let { moveGroupToGrouping(it) }
            // Other results (removed members, edited name, notice, nickname, remark, management)
            // are picked up by the reload in onResume.
        }
    }

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_GROUP_NAME = "group_name"
        /**
         * REQUEST_REMOVE_MEMBERS and REQUEST_EDIT results are not read here. Their changes are
         * picked up by the reload in onResume.
         */
        const val REQUEST_ADD_MEMBERS = 101
        const val REQUEST_REMOVE_MEMBERS = 102
        const val REQUEST_MOVE_TO_GROUPING = 103
        const val REQUEST_EDIT = 104
        private const val MAX_COLLAPSED_MEMBERS = 15
        /** DispatchRunnable kind whose branch hands the loaded member list to [showGroupMembers]. */
        private const val MEMBERS_LOADED = 29

        // ----- row clicks (GroupInfoClickListener) -----

        @JvmStatic
        fun onBackClicked(activity: GroupInfoActivity, view: View) = activity.finish()

        @JvmStatic
        fun onMembersClicked(activity: GroupInfoActivity, view: View) = onMoreMembersClicked(activity, view)

        @JvmStatic
        fun onMoreMembersClicked(activity: GroupInfoActivity, view: View) {
            // Only the grid expands here. The members themselves were already loaded.
            activity.showAllMembers = true
            activity.refreshMemberGrid()
        }

        @JvmStatic
        fun onGroupNameClicked(activity: GroupInfoActivity, view: View) {
            // Blocks only plain members, and only while the admin-only flag is on. Owners and
            // admins always reach the editor.
            if (activity.onlyAdminModify && activity.role == GroupManagementActivity.ROLE_MEMBER) {
                ToastUtils.showText(activity, "仅群主和管理员可修改群名称")
                return
            }
            val intent = Intent(activity, EditGroupNameActivity::class.java)
            intent.putExtra("chat_id", activity.chatId)
            intent.putExtra("group_name", activity.groupName)
            intent.putStringArrayListExtra("avatar_urls", activity.avatarUrls())
            activity.startActivityForResult(intent, REQUEST_EDIT)
        }

        @JvmStatic
        fun onGroupNoticeClicked(activity: GroupInfoActivity, view: View) {
            // The notice's publish time is fetched first, so the announcement page can show it.
            NetworkManager.getGroupNotice(activity.chatId, object : NetworkManager.Callback<GroupNoticeData> {
                override fun onSuccess(data: GroupNoticeData) {
                    // The server's notice and its createdAt are used instead of the locally held
                    // notice.
                    activity.runOnUiThread { openAnnouncement(activity, data.notice, data.createdAt) }
                }

                override fun onError(error: String) {
                    // If the fetch fails, the announcement page still opens with the last loaded
                    // notice and an empty timestamp.
                    activity.runOnUiThread { openAnnouncement(activity, activity.groupNotice, "") }
                }
            })
        }

        private fun openAnnouncement(activity: GroupInfoActivity, notice: String, timestamp: String) {
            val intent = Intent(activity, GroupAnnouncementActivity::class.java)
            intent.putExtra("chat_id", activity.chatId)
            intent.putExtra("current_announcement", notice)
            intent.putExtra("timestamp", timestamp)
            activity.startActivityForResult(intent, REQUEST_EDIT)
        }

        @JvmStatic
        fun onQrCodeClicked(activity: GroupInfoActivity, view: View) {
            val intent = Intent(activity, GroupQrCodeActivity::class.java)
            intent.putExtra("chat_id", activity.chatId)
            intent.putExtra("group_name", activity.groupName)
            // Names come from the first nine members, while avatarUrls skips empty URLs. Position
            // i in the two lists can therefore belong to different members.
            intent.putStringArrayListExtra("member_names", ArrayList(activity.members.map { it.remark.ifEmpty { it.name } }.take(9)))
            intent.putStringArrayListExtra("avatar_urls", activity.avatarUrls())
            activity.startActivity(intent)
        }

        @JvmStatic
        fun onAddMemberClicked(activity: GroupInfoActivity, view: View) {
            DispatchLambda(10, activity).invoke(MemberItem("", null, isAdd = true))
        }

        @JvmStatic
        fun onMyNicknameClicked(activity: GroupInfoActivity, view: View) {
            val intent = Intent(activity, EditMyNicknameActivity::class.java)
            intent.putExtra("chat_id", activity.chatId)
            intent.putExtra("my_nickname", activity.myNickname)
            activity.startActivityForResult(intent, REQUEST_EDIT)
        }

        @JvmStatic
        fun onSearchHistoryClicked(activity: GroupInfoActivity, view: View) =
            SearchChatHistoryActivity.start(activity, activity.chatId, 2)

        @JvmStatic
        fun onClearHistoryClicked(activity: GroupInfoActivity, view: View) {
            // On confirm, GroupActionHandler runs with code 0, the clear-history action. The key
            // includes the chat id, so each chat has its own key.
            SkyDialogs.showIosConfirm(activity, "清空聊天记录", "确定要清空所有聊天记录吗？", "取消", "清空", R.color.red,
                key = "clear_group_history_${activity.chatId}", onConfirm = GroupActionHandler(activity, 0))
        }

        @JvmStatic
        fun onComplaintClicked(activity: GroupInfoActivity, view: View) {
            val intent = Intent(activity, ReportGroupActivity::class.java)
            intent.putExtra("chat_id", activity.chatId)
            intent.putExtra("group_name", activity.groupName)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun onMoveToGroupingClicked(activity: GroupInfoActivity, view: View) {
            val intent = Intent(activity, MoveToGroupingActivity::class.java)
            // This screen reads the chat id under the key "extra_group_id", not "chat_id".
            intent.putExtra("extra_group_id", activity.chatId)
            activity.startActivityForResult(intent, REQUEST_MOVE_TO_GROUPING)
        }

        @JvmStatic
        fun onGroupManagementClicked(activity: GroupInfoActivity, view: View) =
            GroupManagementLauncher.startGroupManagement(activity, activity.chatId, activity.role, activity.groupName, activity.onlyAdminModify)

        @JvmStatic
        fun onExitGroupClicked(activity: GroupInfoActivity, view: View) {
            // Same confirm dialog as the clear action, but GroupActionHandler gets code 1 for
            // exiting, and the key is built per chat.
            SkyDialogs.showIosConfirm(activity, "退出群聊", "退出后将不再接收此群聊消息", "取消", "退出", R.color.red,
                key = "exit_group_${activity.chatId}", onConfirm = GroupActionHandler(activity, 1))
        }

        /** The group remark row, whose value comes with the settings. */
        @JvmStatic
        fun onSettingsRowClicked(activity: GroupInfoActivity, view: View) {
            val intent = Intent(activity, EditGroupRemarkActivity::class.java)
            intent.putExtra("chat_id", activity.chatId)
            intent.putExtra("group_remark", activity.groupRemark)
            intent.putStringArrayListExtra("avatar_urls", activity.avatarUrls())
            activity.startActivityForResult(intent, REQUEST_EDIT)
        }

        // ----- switches (GroupInfoCheckListener) -----

        @JvmStatic
        fun onTopChatChanged(activity: GroupInfoActivity, button: android.widget.CompoundButton, checked: Boolean) =
            activity.updateTopSetting(if (checked) 1 else 0)

        @JvmStatic
        fun onMuteChanged(activity: GroupInfoActivity, button: android.widget.CompoundButton, checked: Boolean) =
            activity.updateDisturbSetting(if (checked) 1 else 0)

        /**
         * Unchecking sends 2 rather than 0, to match the save flag's values.
         */
        @JvmStatic
        fun onSaveToContactsChanged(activity: GroupInfoActivity, button: android.widget.CompoundButton, checked: Boolean) =
            activity.updateSaveAddressBook(if (checked) 1 else 2)

        // ----- results on the UI thread (GroupInfoActionRunnable, GroupInfoSettingTask, GroupInfoTaskRunnable) -----

        @JvmStatic
        fun onMembersAdded(activity: GroupInfoActivity) {
            ToastUtils.showSuccess(activity, "添加成员成功")
            // Reloads the members so that the grid and the counts include the new people.
            activity.loadGroupMembers()
        }

        @JvmStatic
        fun onHistoryCleared(activity: GroupInfoActivity) {
            activity.hideLoading()
            ToastUtils.showSuccess(activity, "聊天记录已清空")
            // After a successful clear this screen closes rather than reloading.
            finishClear(activity)
        }

        @JvmStatic
        fun refreshAfterClear(activity: GroupInfoActivity) = activity.loadGroupSettings()

        @JvmStatic
        fun finishClear(activity: GroupInfoActivity) = activity.finish()

        @JvmStatic
        fun onGroupExited(activity: GroupInfoActivity) {
            activity.hideLoading()
            // Dropping the cached members keeps a later read from seeing this group's member list
            // after the exit.
            GroupMemberCache.clearGroupCache(activity.chatId)
            ToastUtils.showSuccess(activity, "已退出群聊")
            finishExit(activity)
        }

        /** Goes back to the main screen, closing the group chat this screen was opened from. */
        @JvmStatic
        fun finishExit(activity: GroupInfoActivity) {
            val intent = Intent(activity, MainActivity::class.java)
            // CLEAR_TOP closes the activities above an existing MainActivity, including the group
            // chat. SINGLE_TOP delivers the intent to that instance instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
            activity.finish()
        }

        @JvmStatic
        fun onGroupMoved(activity: GroupInfoActivity) = ToastUtils.showSuccess(activity, "已移至分组")

        @JvmStatic
        fun applyTopSetting(activity: GroupInfoActivity, value: Int) {
            activity.isTop = value
            ToastUtils.showSuccess(activity, if (value == 1) "已置顶" else "取消置顶")
        }

        @JvmStatic
        fun applyDisturbSetting(activity: GroupInfoActivity, value: Int) {
            activity.isDisturb = value
            // Also records the mute state with NotificationHelper, so notifications follow the
            // confirmed value.
            NotificationHelper.setDisturbStatus(activity, activity.chatId, value == 1)
            ToastUtils.showSuccess(activity, if (value == 1) "已开启免打扰" else "已关闭免打扰")
        }

        @JvmStatic
        fun applyOrderDispatchSetting(activity: GroupInfoActivity, value: Int) {
            activity.orderDispatch = value
            // Redraws the switches so that the dispatch members row appears or hides to match the
            // new value.
            activity.applySwitches()
            ToastUtils.showSuccess(activity, if (value == 1) "已开启派单" else "已关闭派单")
        }

        /** Shows a failure and puts every switch back to its last confirmed value. */
        @JvmStatic
        fun showMessage(activity: GroupInfoActivity, text: String) {
            activity.hideLoading()
            activity.applySwitches()
            ToastUtils.showText(activity, text)
        }
    }
}
