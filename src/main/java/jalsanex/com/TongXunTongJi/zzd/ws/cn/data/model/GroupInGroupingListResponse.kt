package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 分组下群组列表响应（含分页）
 */
data class GroupInGroupingListResponse(
    val code: Int,
    val message: String,
    val data: GroupInGroupingPageData?
)
