/*
 * Envelope pairing code and message with an optional QrcodeData payload.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class QrcodeResponse(val code: Int, val message: String, val data: QrcodeData?)
