package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 搜索用户响应
 *
 * - user 层 = 用户基本信息
 * - relationship 层 = 好友关系信息
 * - labels 字段可能不存在，用可空容错
 */
data class SearchUserResponse(
    val user: SearchUserInfo?,
    val relationship: SearchUserRelationship?,
    val labels: List<UserLabel>? = null
)
