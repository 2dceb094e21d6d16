package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 一键登录数据
 */
data class OneClickPhoneData(
    val phone: String,
    val token: String
)
