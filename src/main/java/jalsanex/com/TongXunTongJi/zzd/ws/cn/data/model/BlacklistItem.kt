/*
 * Holds one blacklist entry. userId defaults to id, and remark, phone and createdAt default to
 * empty strings.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class BlacklistItem(
    val id: Int,
    val userId: Int = id,
    val name: String,
    val avatarUrl: String,
    val remark: String = "",
    val phone: String = "",
    val createdAt: String = ""
)
