package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 好友请求详情响应
 */
data class FriendRequestDetailResponse(
    val user: FriendRequestUserDetail?,
    val relationship: FriendRequestRelationship?,
    val request: FriendRequestInfo?,
    val source: Int? = null     // 来源标识
)
