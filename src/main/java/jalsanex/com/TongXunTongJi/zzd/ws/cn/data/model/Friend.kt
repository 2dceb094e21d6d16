/*
 * Plain friend record; every field but id may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class Friend(
    val id: Int,
    val phone: String?,
    val avatar_url: String?,
    val name: String?,
    val remark: String?,
    val top_up: Int?,
    val pinyin_sort: String?
)
