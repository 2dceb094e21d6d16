/*
 * Bundles a message's optional parts, a file, a voice file, text content and a forwarded message,
 * each null by default.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class ContentInfo(
    val file: FileModel? = null,
    val voice: VoiceFile? = null,
    val content: String? = null,
    val message: ForwardedMessageInfo? = null
)
