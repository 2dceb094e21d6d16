/*
 * Wraps a response in a numeric code, an optional message and nullable data of type T.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
