/*
 * Holds a batch of chat history. Gson maps last_message_id to lastMessageId, and the message list
 * may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class ChatHistoryResponse(
    @SerializedName("last_message_id") val lastMessageId: Int,
    val data: List<Message>?
)
