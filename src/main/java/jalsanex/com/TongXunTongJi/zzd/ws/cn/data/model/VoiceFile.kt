/*
 * Voice file record whose fields all default to zero or null when absent.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class VoiceFile(
    val id: Int = 0,
    val size: Long = 0,
    val path: String? = null,
    val mimetype: String? = null,
    val duration: Int = 0,
    val translate: String? = null
)
