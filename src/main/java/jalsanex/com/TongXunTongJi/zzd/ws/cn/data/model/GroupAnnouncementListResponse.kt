package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 群公告列表响应
 */
data class GroupAnnouncementListResponse(
    val code: Int,
    val message: String,
    val data: List<GroupAnnouncement>
)
