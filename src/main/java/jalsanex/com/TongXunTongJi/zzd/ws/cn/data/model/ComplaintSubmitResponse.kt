/*
 * Wraps the reply to a complaint submission: a code, a message and an untyped data value that may
 * be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class ComplaintSubmitResponse(
    val code: Int,
    val message: String,
    val data: Any?
)
