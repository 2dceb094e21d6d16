/*
 * Wraps a reply carrying a code, a message and a list of complaint types that may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class ComplaintTypeResponse(
    val code: Int,
    val message: String,
    val data: List<ComplaintType>?
)
