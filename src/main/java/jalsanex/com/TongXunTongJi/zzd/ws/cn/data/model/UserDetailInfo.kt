/*
 * Holds one user's details; id is the only non-nullable field, and status and register_type
 * default to null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class UserDetailInfo(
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
