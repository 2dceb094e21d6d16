/*
 * Holds a user's profile, where every field is a non-null String except the integer id.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class User(
    val id: Int,
    val phone: String,
    val name: String,
    val avatar_url: String,
    val sex: String,
    val signature: String,
    val created_at: String,
    val phone_hide: String
)
