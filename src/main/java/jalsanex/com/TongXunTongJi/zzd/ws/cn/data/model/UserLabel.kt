/*
 * Pairs a non-nullable integer id with an optional name.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class UserLabel(
    val id: Int,
    val name: String?
)
