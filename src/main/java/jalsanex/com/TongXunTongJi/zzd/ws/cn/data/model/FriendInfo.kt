/*
 * Plain friend profile record; every field but id may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class FriendInfo(
    val id: Int,
    val nickname: String?,
    val avatar: String?,
    val sex: String?,
    val signature: String?
)
