package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 群分组详情响应
 */
data class GroupGroupingResponse(
    val code: Int,
    val message: String,
    val data: GroupGrouping?
)
