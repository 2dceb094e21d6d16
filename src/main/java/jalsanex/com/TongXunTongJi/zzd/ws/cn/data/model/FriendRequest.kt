package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 好友请求数据
 * 后端相关字段：
 * - is_active: 是否为主动方（0=被动添加，1=主动添加）
 * - source: 来源标识
 */
data class FriendRequest(
    val id: Int,
    val uid: Int?,
    val friend_uid: Int?,
    val message: String?,       // 附言
    val status: Int,
    val is_active: Any?,        // 是否为主动添加
    val name: String?,          // 用户名
    val avatar_url: String?,    // 用户头像
    val created_at: String?,    // 创建时间
    val source: Int? = null     // 来源标识
) {
    /**
     * 判断是否为主动添加（兼容多种数据类型）
     * @return true=主动添加, false=被动添加
     */
    fun isActiveRequest(): Boolean {
        // is_active may arrive as a Boolean, number or string; 1.0 counts as active via toInt(),
        // while null, "1.0", "TRUE" or other types give false.
        return when (is_active) {
            is Boolean -> is_active
            is Number -> is_active.toInt() == 1
            is String -> is_active == "true" || is_active == "1"
            else -> false
        }
    }
}
