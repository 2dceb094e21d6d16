package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

// ===== 群公告模型 =====

/**
 * 群公告模型
 */
data class GroupAnnouncement(
    val message_id: Int,      // 公告消息ID
    val group_id: Int,        // 群ID
    val user_id: Int,         // 发布人ID
    val user_name: String = "", // 发布人名称
    val notice: String,       // 公告内容
    val created_at: String    // 创建时间
)
