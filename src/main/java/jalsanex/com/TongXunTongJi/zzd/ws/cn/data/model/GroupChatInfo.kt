/*
 * Models one group chat's settings for Gson mapping; getAvatarUrls turns the avatar field, a JSON
 * array string, into a list of URLs, or an empty list when the string is null, empty, "[]" or
 * unparseable.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.Gson

/**
 * 群聊信息
 */
data class GroupChatInfo(
    val id: Int,                    // 会话 ID
    val name: String,               // 群聊名称
    val chat_id: Int,               // 群聊 ID
    val avatar: String?,            // 头像（JSON 字符串）
    val num: Int = 0,               // 群成员数
    val owner_id: Int = 0,          // 群主 ID
    val role: Int = 3,              // 用户角色
    val chat_name: String = "",     // 群聊名称
    val remark: String = "",        // 备注信息
    val notice: String = "",        // 群公告
    val save_address_book: Int = 2, // 是否保存到通讯录
    val is_top: Int = 0,            // 是否置顶
    val is_disturb: Int = 0,        // 是否消息免打扰
    val only_admin_update_name: Int = 0 // 是否仅管理员可修改群名称
) {
    /**
     * 获取头像 URL 列表
     */
    fun getAvatarUrls(): List<String> {
        if (avatar.isNullOrEmpty() || avatar == "[]") {
            return emptyList()
        }
        return try {
            // A value such as ["a.png","b.png"] becomes a two-item list in the same order.
            Gson().fromJson(avatar, Array<String>::class.java).toList()
        } catch (e: Exception) {
            // Bad JSON is logged with its raw text and treated as no avatars instead of reaching
            // the caller.
            AppLogger.e("GroupChatInfo", "Failed to parse avatar: $avatar", e)
            emptyList()
        }
    }
}
