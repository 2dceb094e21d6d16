package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 注册数据
 */
data class RegisterData(
    val bind_token: String,
    val expire_time: String
)
