/*
 * Response envelope of code and message; data stays null when the JSON has no data field.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class OssTokenResponse(val code: Int, val message: String, val data: OssTokenData?)
