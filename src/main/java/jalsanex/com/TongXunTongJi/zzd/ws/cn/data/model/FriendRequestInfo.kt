package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 好友请求信息
 * 后端相关字段：
 * - source: 添加来源
 * - source_text: 添加来源文本
 */
data class FriendRequestInfo(
    val id: Int,
    val from_uid: Int?,
    val to_uid: Int?,
    val message: String?,
    val status: Int?,
    val source: Int?,           // 添加来源
    val source_text: String?,   // 来源文本描述
    val created_at: String?
)
