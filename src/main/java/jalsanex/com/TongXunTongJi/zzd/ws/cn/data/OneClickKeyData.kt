package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 一键登录密钥数据
 */
data class OneClickKeyData(
    val code: String,
    val key: String
)
