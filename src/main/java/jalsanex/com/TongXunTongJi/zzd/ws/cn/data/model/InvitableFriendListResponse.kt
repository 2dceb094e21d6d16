package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 可邀请好友列表响应实体类
 */
data class InvitableFriendListResponse(
    val code: Int,
    val message: String,
    val data: List<InvitableFriend>
)
