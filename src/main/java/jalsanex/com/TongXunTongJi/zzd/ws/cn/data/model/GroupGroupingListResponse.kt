package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 群分组列表响应
 */
data class GroupGroupingListResponse(
    val code: Int,
    val message: String,
    val data: List<GroupGrouping>?
)
