package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 消息数据模型
 */
data class Message(
    val id: Int,
    @SerializedName("chat_id")
    val chatId: Int? = 0,
    @SerializedName("type")
    val type: Int? = 0,
    @SerializedName("msg_type")
    val msgType: Int,
    @SerializedName("talk_type")
    val talkType: Int? = 0,
    @SerializedName("send_id")
    val sendId: Int,
    @SerializedName("receiver_id")
    val receiverId: Int? = 0,
    val content: String? = "",
    val at: String?,
    @SerializedName("quote_id")
    val quoteId: Int?,
    @SerializedName("association_ids")
    val associationIds: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("revoke_time")
    val revokeTime: String?,
    @SerializedName("send_user_name")
    val sendUserName: String?,
    @SerializedName("avatar_url")
    val avatarUrl: String?,
    @SerializedName("is_revoked")
    val isRevoked: Boolean = false,
    @SerializedName("is_send_user")
    val isSendUser: Boolean = false,
    @SerializedName("is_deleted_by_receiver")
    val isDeletedByReceiver: Int = 0,
    @SerializedName("is_read")
    val isRead: Int = 0,
    @SerializedName("voice_unread")
    val voiceUnread: Int = 2,
    @SerializedName("content_info")
    val contentInfo: ContentInfo? = null,
    @SerializedName("user")
    val user: MessageUser? = null,
    @SerializedName("send_user")
    val sendUser: MessageUser? = null
) {
    /** 统一获取发送者头像：依次取 send_user.avatar、send_user.avatar_url、user.avatar、user.avatar_url，再回退到扁平 avatar_url */
    val senderAvatar: String?
        get() = sendUser?.avatar
            ?: sendUser?.avatarUrl
            ?: user?.avatar
            ?: user?.avatarUrl
            ?: avatarUrl

    /** 统一获取发送者昵称：优先 send_user.name，其次 user.name/nick_name，再回退 send_user_name */
    val senderName: String?
        get() = sendUser?.name
            ?: user?.name
            ?: user?.nickName
            ?: sendUserName
}
