package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 合并转发消息的标题与内容
 */
data class ForwardedMessageInfo(
    val title: String? = null,
    val content: String? = null
)
