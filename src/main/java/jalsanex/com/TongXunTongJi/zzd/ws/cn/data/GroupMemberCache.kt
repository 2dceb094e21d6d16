package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupMember
import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory group member lists by chat id, filled from getGroupMemberList and read when showing
 * senders. The display name is the group remark, else the member's name.
 */
object GroupMemberCache {
    private val groups = ConcurrentHashMap<Int, Map<Int, GroupMember>>()

    fun isCached(chatId: Int): Boolean = groups.containsKey(chatId)

    fun cacheGroupMembers(chatId: Int, members: List<GroupMember>) {
        groups[chatId] = members.associateBy { it.uid }
    }

    fun getGroupMembers(chatId: Int): List<GroupMember>? = groups[chatId]?.values?.toList()

    fun getMember(chatId: Int, uid: Int): GroupMember? = groups[chatId]?.get(uid)

    fun getMemberDisplayName(chatId: Int, uid: Int): String? {
        val member = getMember(chatId, uid) ?: return null
        return member.remark.ifBlank { member.name }.ifBlank { null }
    }

    fun getMemberAvatarUrl(chatId: Int, uid: Int): String? = getMember(chatId, uid)?.avatar_url

    fun clearGroupCache(chatId: Int) {
        groups.remove(chatId)
    }
}
