package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 一键登录密钥响应
 */
data class OneClickKeyResponse(
    val code: Int,
    val message: String,
    val data: OneClickKeyData?
)
