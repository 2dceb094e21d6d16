/*
 * Wraps a status code and message around talk info, which may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class TalkInfoResponse(
    val code: Int,
    val message: String,
    val data: TalkInfoData?
)
