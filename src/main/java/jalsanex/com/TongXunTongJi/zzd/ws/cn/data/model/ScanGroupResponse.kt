package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

// 扫码查询群的响应，data 可为空
data class ScanGroupResponse(
    val type: String,
    val data: GroupInfo?
)
