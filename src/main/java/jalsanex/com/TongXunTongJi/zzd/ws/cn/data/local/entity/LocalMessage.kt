/*
 * Room entity for one locally stored chat message in table "messages", holding text or media
 * metadata together with read, revoke and send state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "messages")
data class LocalMessage(
    @PrimaryKey val id: Int,
    val chatId: Int,
    val msgType: Int,
    val content: String?,
    val sendId: Int,
    val receiverId: Int,
    val createdAt: Long,
    val sendUserName: String?,
    val avatarUrl: String?,
    val isRevoked: Boolean,
    val isRead: Int,
    val voiceUnread: Int = 2,
    val mediaPath: String? = null,
    val duration: Int = 0,
    val fileSize: Long = 0L,
    val fileName: String? = null,
    // 发送失败原因
    val failReason: Int = 0,
    val status: Int = 1,
    val uuid:String? = null // 客户端临时消息ID
)
