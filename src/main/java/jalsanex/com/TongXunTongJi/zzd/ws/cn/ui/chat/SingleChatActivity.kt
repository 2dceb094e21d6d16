/*
 * Single-chat version of the chat room (expected type 1). Incoming messages with no avatar get the
 * friend's avatar at three points: before messages are added, after local or network messages are
 * shown, and after the friend profile syncs. All of these are skipped when chatType is 2. The
 * profile sync either sends the user to the add-friend page, if the friend has deleted them, or
 * stores the friend's name and avatar and updates the title and avatars. A flag checked in
 * onResume closes this page once a group chat has been created from it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.AddFriendInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * 单聊版 Activity，期望的会话类型为单聊（1）
 */
class SingleChatActivity : ChatRoomActivity() {
    override val expectedChatType: Int? = 1
    override val isGroupChat: Boolean
        get() = false

    override fun mapMessagesBeforeAppend(messages: List<UiChatMessage>): List<UiChatMessage> {
        // Example: with friendAvatarUrl "a.png", a received message with a blank avatar becomes a
        // copy with "a.png". Own messages, and messages that already have an avatar, pass through
        // unchanged.
        return if (chatType != 2) {
            val friendAvatar = friendAvatarUrl
            if (!friendAvatar.isNullOrBlank()) messages.map { msg ->
                if (!msg.isMine && msg.avatarUrl.isNullOrBlank()) {
                    msg.copy(avatarUrl = friendAvatar)
                } else {
                    msg
                }
            } else {
                messages
            }
        } else {
            messages
        }
    }

    override fun onLocalMessagesLoadedAndDisplayed() {
        if (chatType == 2) return
        applyAvatarFallbackToItems()
    }

    override fun onNetworkMessagesLoadedAndDisplayed() {
        if (chatType == 2) return
        applyAvatarFallbackToItems()
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before finish, so it acts only once.
        if (shouldFinishSingleChatAfterGroupCreated) {
            shouldFinishSingleChatAfterGroupCreated = false
            AppLogger.d("A1a1", "SingleChatActivity: 群聊已创建，关闭单聊页面")
            finish()
        }
    }

    override fun initChatSpecific() {
        syncFriendProfile()
    }

    override fun onMoreClicked() {
        // With no valid chat id there is no chat detail to open, so the click does nothing.
        if (chatId <= 0) return
        ChatDetailActivity.start(
            this, chatId, chatTitle, receiverId
        )
    }

    /**
     * Replaces matching entries of items in place. It does nothing until friendAvatarUrl is known.
     */
    private fun applyAvatarFallbackToItems() {
        val friendAvatar = friendAvatarUrl
        if (friendAvatar.isNullOrBlank()) return
        for (index in items.indices) {
            val item = items[index]
            if (!item.isMine && item.avatarUrl.isNullOrBlank()) {
                items[index] = item.copy(avatarUrl = friendAvatar)
            }
        }
    }

    /**
     * 同步好友信息：通过用户详情接口同步好友头像和昵称，并检测是否被好友删除
     */
    override fun syncFriendProfile() {
        if (receiverId <= 0) return
        
        NetworkManager.getUserDetail(receiverId, object : NetworkManager.Callback<UserDetailResponse> {
            override fun onSuccess(data: UserDetailResponse) {
                val user = data.user
                val rel = data.relationship
                
                // 检测是否被好友删除（is_deleted_by_receiver 为 1）
                if (rel?.is_deleted_by_receiver == 1) {
                    runOnUiThread {
                        // 跳转到添加好友信息页面
                        val intent = Intent(this@SingleChatActivity, AddFriendInfoActivity::class.java)
                        intent.putExtra("user_id", receiverId)
                        intent.putExtra("user_name", user?.name ?: chatTitle)
                        intent.putExtra("user_avatar", user?.avatar_url)
                        intent.putExtra("is_friend", false)
                        // If no add source is given, 0 is sent.
                        intent.putExtra("add_source", rel.add_source ?: 0)
                        startActivity(intent)
                        finish() // 关闭当前聊天页面
                    }
                    return
                }
                
                // 好友名称：优先备注，没有则显示姓名，都没有则显示会话标题
                val name = rel?.remark?.takeIf { it.isNotBlank() }
                    ?: user?.name?.takeIf { it.isNotBlank() }
                    ?: chatTitle
                val avatarUrl = user?.avatar_url
                // Unlike name, this uses the user's real name whenever it is non-null, even if it
                // is blank, and falls back to the display name only when it is null.
                val friendName = user?.name ?: name
                val remark = rel?.remark
                // This call runs on the callback's thread. Only the UI changes below are posted to
                // the UI thread.
                upsertUserInfoAndBackfillMessages(
                    userId = receiverId,
                    name = friendName,
                    remark = remark,
                    avatarUrl = avatarUrl,
                    chatId = chatId
                )

                runOnUiThread {
                    friendDisplayName = name
                    // The avatar stored for later fallbacks is the URL after fixUrl.
                    friendAvatarUrl = fixUrl(avatarUrl)

                    if (!name.isNullOrBlank() && chatType != 2) {
                        tvTitle.text = ChatRoomActivity.shortenText(name)
                    }

                    val avatarUrl = friendAvatarUrl
                    if (!avatarUrl.isNullOrBlank()) {
                        var updated = false
                        for (index in items.indices) {
                            val item = items[index]
                            if (!item.isMine && item.avatarUrl.isNullOrBlank()) {
                                items[index] = item.copy(avatarUrl = avatarUrl)
                                updated = true
                            }
                        }
                        // The adapter is redrawn only when at least one item actually got an
                        // avatar.
                        if (updated) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            // If the request fails, the current title and avatars are left as they are.
            override fun onError(error: String) {}
        })
    }
}
