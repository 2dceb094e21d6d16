package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

// 群成员相关
data class GroupMemberListResponse(
    val code: Int,
    val message: String,
    val data: List<GroupMember>
)
