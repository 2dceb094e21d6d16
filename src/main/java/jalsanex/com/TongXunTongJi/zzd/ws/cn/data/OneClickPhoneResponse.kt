package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 一键登录手机号响应
 */
data class OneClickPhoneResponse(
    val code: Int,
    val message: String,
    val data: OneClickPhoneData?
)
