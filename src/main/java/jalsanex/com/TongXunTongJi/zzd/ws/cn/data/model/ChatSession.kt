/*
 * Describes one chat session, using @SerializedName so Gson maps snake_case JSON keys such as
 * unread_num and last_message onto camelCase fields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class ChatSession(
    val id: Int,
    @SerializedName("chat_id") val chatId: Int,
    val type: Int,
    val name: String,
    @SerializedName("receiver_id") val receiverId: Int = 0,
    val avatar: List<String>? = null,
    @SerializedName("is_top") val isTop: Int = 0,
    @SerializedName("is_disturb") val isDisturb: Int = 0,
    @SerializedName("unread_num") val unreadNum: Int = 0,
    @SerializedName("last_message") val lastMessage: String? = null,
    val time: String? = null,
    @SerializedName("msg_type") val msgType: Int = 1,
    @SerializedName("last_message_id") val lastMessageId: Int = 0,
    val num: Int = 0
) {
    /**
     * Gives just the first avatar entry, or null when the list is null or empty.
     */
    val avatarUrl: String? get() = avatar?.firstOrNull()
    /**
     * Returns time unchanged under a second name.
     */
    val updatedAt: String? get() = time
}
