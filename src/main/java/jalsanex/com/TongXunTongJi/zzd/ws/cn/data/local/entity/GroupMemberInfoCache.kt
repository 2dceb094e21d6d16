/*
 * One cached member per chat and user; the composite key lets one user's name and remark differ
 * between chats.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

import androidx.room.Entity

@Entity(tableName = "group_member_info_cache", primaryKeys = ["chatId", "userId"])
data class GroupMemberInfoCache(
    val chatId: Int,
    val userId: Int,
    val name: String,
    val remark: String,
    val avatarUrl: String?,
    val lastUpdated: Long
)
