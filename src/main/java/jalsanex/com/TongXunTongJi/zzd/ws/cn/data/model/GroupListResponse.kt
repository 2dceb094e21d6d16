package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 群列表响应
 */
data class GroupListResponse(
    val code: Int,
    val message: String,
    val data: List<GroupChatInfo>
)
