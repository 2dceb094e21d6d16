/*
 * Holds one message search hit: its chat's display data plus the message's sender, time, type and
 * media fields.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class SearchResultItem(
    val messageId: Int,
    val chatId: Int,
    val chatType: Int,
    val chatName: String,
    val chatAvatar: String?,
    val chatAvatarList: List<String>?,
    val content: String,
    val senderId: Int,
    val senderName: String,
    val time: Long,
    val msgType: Int,
    val fileName: String?,
    val mediaPath: String?,
)
