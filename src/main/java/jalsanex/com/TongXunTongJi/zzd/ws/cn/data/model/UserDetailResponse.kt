/*
 * Bundles a user with its relationship and labels; common_group_count defaults to 0 and in_black
 * to false.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class UserDetailResponse(
    val user: UserDetailInfo?,
    val relationship: UserRelationship?,
    val labels: List<UserLabel>?,
    val common_group_count: Int? = 0,
    val in_black: Boolean? = false
)
