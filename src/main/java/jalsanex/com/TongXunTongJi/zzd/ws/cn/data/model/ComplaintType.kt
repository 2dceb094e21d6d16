/*
 * Describes one complaint type by its id, its title and an integer input value.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class ComplaintType(
    val id: Int,
    val title: String,
    val input: Int
)
