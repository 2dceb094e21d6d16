/*
 * Shows a group invitation screen and lets the user join the group through a scan-join request.
 * onCreate reads the chat id and inviter from the intent. It then either shows group details
 * passed in the intent or fetches them from NetworkManager, which is followed by a second fetch
 * for member avatars. Network callbacks arrive off the UI thread and are posted back with
 * runOnUiThread. The public on* methods apply those results to the views. A successful join opens
 * the group chat and closes this screen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 群聊邀请页面（扫码入群）
 */
class GroupJoinInviteActivity : BaseActivity() {

    /**
     * Intent extra keys that the launching intent must use for this screen to read its arguments.
     */
    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_INVITER = "inviter"
        private const val EXTRA_GROUP_NAME = "group_name"
        private const val EXTRA_MEMBER_COUNT = "member_count"
        private const val EXTRA_IS_JOINED = "is_joined"
        private const val EXTRA_AVATAR_URLS = "avatar_urls"
    }

    lateinit var groupAvatar: GroupAvatarView
    lateinit var tvGroupName: TextView
    private lateinit var tvMemberCount: TextView
    private lateinit var btnJoinGroup: Button

    /**
     * Stays 0 when the extra is absent, because 0 is the getIntExtra default; onCreate treats 0 as
     * invalid and closes the screen.
     */
    private var chatId: Int = 0
    private var inviter: Int = 0
    /**
     * Set by both display methods and checked by onJoinClick, so no join request is sent for a
     * group the user is already in.
     */
    private var isAlreadyJoined: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_join_invite)

        // 获取参数
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        inviter = intent.getIntExtra(EXTRA_INVITER, 0)

        // The return is needed because finish() does not stop onCreate, and the views and the
        // network load would otherwise still run.
        if (chatId == 0) {
            ToastUtils.showText(this, "群聊ID无效")
            finish()
            return
        }

        // Must run before either display path, because those paths write to lateinit views that
        // are only assigned here.
        initView()

        // 检查是否直接传递了群聊信息
        val groupName = intent.getStringExtra(EXTRA_GROUP_NAME)
        // A present group name selects the intent-supplied path, which skips both network fetches;
        // a missing avatar list becomes an empty list.
        if (groupName != null) {
            val memberCount = intent.getIntExtra(EXTRA_MEMBER_COUNT, 0)
            val isJoined = intent.getBooleanExtra(EXTRA_IS_JOINED, false)
            val avatarUrls =
                intent.getStringArrayListExtra(EXTRA_AVATAR_URLS) ?: arrayListOf()

            displayGroupInfoDirect(groupName, memberCount, isJoined, avatarUrls)
        } else {
            loadGroupInfo()
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "群聊邀请"
        // One listener type serves both buttons; the second argument tells them apart, 0 for back
        // and 1 for join.
        findViewById<View>(R.id.iv_back).setOnClickListener(GroupJoinInviteClickListener(this, 0))

        groupAvatar = findViewById(R.id.iv_group_avatar)
        tvGroupName = findViewById(R.id.tv_group_name)
        tvMemberCount = findViewById(R.id.tv_member_count)
        btnJoinGroup = findViewById(R.id.btn_join_group)

        btnJoinGroup.setOnClickListener(GroupJoinInviteClickListener(this, 1))
    }

    fun onJoinClick() {
        if (!isAlreadyJoined) {
            joinGroup()
        }
    }

    private fun loadGroupInfo() {
        showLoading()

        // Both onInfoError and onGroupInfoLoaded hide the loading indicator shown here.
        NetworkManager.getGroupInfoForJoin(chatId, object : NetworkManager.Callback<NetworkManager.GroupJoinInfo> {
            override fun onSuccess(data: NetworkManager.GroupJoinInfo) {
                runOnUiThread(UiCallbackRunnable(2, this@GroupJoinInviteActivity, data))
            }

            override fun onError(error: String) {
                runOnUiThread(GroupJoinInviteTask(this@GroupJoinInviteActivity, error, 1))
            }
        })
    }

    /**
     * A failed info fetch closes the screen, since there is no group data to display.
     */
    fun onInfoError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "获取群信息失败: $error")
        finish()
    }

    fun displayGroupInfo(info: NetworkManager.GroupJoinInfo) {
        tvGroupName.text = info.name
        tvMemberCount.text = "${info.groupNum}个群成员"

        // 检查是否已加入 (isAdd == 2 表示已加入)
        isAlreadyJoined = info.isAdd == 2

        if (isAlreadyJoined) {
            btnJoinGroup.text = "已加入群聊"
            btnJoinGroup.isEnabled = false
            btnJoinGroup.alpha = 0.5f
        } else {
            btnJoinGroup.text = "申请加入群聊"
            btnJoinGroup.isEnabled = true
            btnJoinGroup.alpha = 1.0f
        }
    }

    /**
     * 直接显示群聊信息（由Intent传入）
     */
    private fun displayGroupInfoDirect(
        groupName: String,
        memberCount: Int,
        isJoined: Boolean,
        avatarUrls: List<String>
    ) {
        tvGroupName.text = groupName
        tvMemberCount.text = "${memberCount}个群成员"
        // On this path the avatars come only from the intent; in this class only onGroupInfoLoaded
        // calls loadGroupMembers.
        groupAvatar.setAvatars(avatarUrls)

        // 检查是否已加入
        isAlreadyJoined = isJoined

        if (isAlreadyJoined) {
            btnJoinGroup.text = "已加入群聊"
            btnJoinGroup.isEnabled = false
            btnJoinGroup.alpha = 0.5f
        } else {
            btnJoinGroup.text = "申请加入群聊"
            btnJoinGroup.isEnabled = true
            btnJoinGroup.alpha = 1.0f
        }
    }

    fun loadGroupMembers() {
        NetworkManager.getGroupMemberList(chatId, object : NetworkManager.Callback<List<GroupMember>> {
            override fun onSuccess(data: List<GroupMember>) {
                runOnUiThread(UiCallbackRunnable(3, data, this@GroupJoinInviteActivity))
            }

            override fun onError(error: String) {
                // A member-list failure is only logged, so the screen stays usable and the avatar
                // view keeps its current state.
                AppLogger.e("GroupJoinInvite", "Failed to load members: $error")
            }
        })
    }

    private fun joinGroup() {
        showLoading()

        // inviter is sent as 0 when the intent carried no inviter.
        NetworkManager.scanJoinGroup(
            chatId,
            inviter,
            object : NetworkManager.Callback<NetworkManager.ScanJoinResponse> {
                override fun onSuccess(data: NetworkManager.ScanJoinResponse) {
                    runOnUiThread(UiCallbackRunnable(1, this@GroupJoinInviteActivity, data))
                }

                override fun onError(error: String) {
                    runOnUiThread(GroupJoinInviteTask(this@GroupJoinInviteActivity, error, 0))
                }
            })
    }

    /**
     * The screen stays open after a join error, so the user can tap join again.
     */
    fun onJoinError(error: String) {
        hideLoading()
        ToastUtils.showText(this, "加入群聊失败: $error")
    }

    fun onJoinResult(data: NetworkManager.ScanJoinResponse) {
        hideLoading()
        ToastUtils.showSuccess(this, "加入群聊成功")
        // 直接进入群聊
        ChatLauncher.startGroupChat(
            this,
            data.chatId,
            tvGroupName.text?.toString()?.takeIf { it.isNotBlank() } ?: "群聊"
        )
        // Closes the screen so pressing back from the chat does not return to the invitation.
        finish()
    }

    /**
     * take(9) runs before mapNotNull, so members without an avatar lower the count. For example, 9
     * members with 2 null URLs give 7 avatars, and the 10th member is never used to fill the gap.
     */
    fun onMembersLoaded(data: List<GroupMember>) {
        // 最多取前9个成员的头像
        data.asSequence()
            .take(9)
            .mapNotNull { it.avatar_url }
            .toList()
            .let { avatarUrls ->
                groupAvatar.setAvatars(avatarUrls)
            }
    }

    /**
     * Members are requested only after the info is shown, so the name and button appear before the
     * avatars.
     */
    fun onGroupInfoLoaded(data: NetworkManager.GroupJoinInfo) {
        hideLoading()
        displayGroupInfo(data)
        // 加载群成员头像
        loadGroupMembers()
    }
}
