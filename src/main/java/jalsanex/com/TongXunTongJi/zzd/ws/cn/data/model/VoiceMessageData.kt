package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 语音消息 data 结构
 */
data class VoiceMessageData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("message_id") val messageId: Int = 0,
    @SerializedName("voice_url") val voiceUrl: String = "",
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("file_size") val fileSize: Long = 0,
    @SerializedName("is_read") val isRead: Int = 0,
    @SerializedName("text") val text: String? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
