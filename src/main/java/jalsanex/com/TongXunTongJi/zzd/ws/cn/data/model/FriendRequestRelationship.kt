package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 好友关系信息
 * 后端相关字段：
 * - source: 添加来源
 * - add_active: 是否主动添加
 */
data class FriendRequestRelationship(
    val id: Int,
    val is_friend: Int,
    val remark: String?,
    val describe: String?,
    val source: Int? = null,      // 添加来源
    val add_source: Int? = null,  // 添加来源
    val add_active: Int? = null   // 是否主动添加
)
