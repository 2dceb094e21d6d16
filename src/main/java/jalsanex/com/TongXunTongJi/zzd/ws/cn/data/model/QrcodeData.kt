/*
 * Payload holding one qrcode string, nested in QrcodeResponse's data field.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class QrcodeData(val qrcode: String)
