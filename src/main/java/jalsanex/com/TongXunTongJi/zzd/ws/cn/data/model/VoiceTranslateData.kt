/*
 * Pairs a message id with its text and confidence, with Gson reading snake_case message_id.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class VoiceTranslateData(
    @SerializedName("message_id") val messageId: Int = 0,
    @SerializedName("text") val text: String = "",
    @SerializedName("confidence") val confidence: Float = 0f
)
