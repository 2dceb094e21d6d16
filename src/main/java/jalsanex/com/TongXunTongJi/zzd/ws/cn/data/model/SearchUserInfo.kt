package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 搜索用户响应中的 user 层字段
 */
data class SearchUserInfo(
    val id: Int,
    val phone: String?,
    val name: String?,
    val avatar_url: String?,
    val sex: String?,
    val signature: String?,
    val status: Int? = null,
    val register_type: Int? = null,
    val created_at: String?,
    val phone_hide: String?
)
