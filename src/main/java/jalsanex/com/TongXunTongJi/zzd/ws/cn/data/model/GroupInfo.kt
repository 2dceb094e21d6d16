package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 群信息
 */
data class GroupInfo(
    val id: Int,
    val name: String,
    val avatar_url: String?
)
