/*
 * Wraps one translate string, which Gson reads from the key translate.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class VoiceTranslateResponse(
    val translate: String
)
