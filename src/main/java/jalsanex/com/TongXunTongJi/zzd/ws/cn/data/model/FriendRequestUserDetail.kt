package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 好友申请列表中的用户信息
 */
data class FriendRequestUserDetail(
    val id: Int,
    val phone: String?,
    val phone_hide: String?,
    val name: String?,
    val avatar_url: String?,
    val sex: String?,
    val signature: String?,
    val created_at: String?
)
