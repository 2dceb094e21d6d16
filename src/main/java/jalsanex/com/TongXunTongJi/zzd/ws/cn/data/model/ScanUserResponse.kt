package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

// 扫码查询用户的响应，data 可为空
data class ScanUserResponse(
    val type: String,
    val data: User?
)
