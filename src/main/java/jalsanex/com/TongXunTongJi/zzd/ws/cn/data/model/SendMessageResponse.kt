package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发送消息响应数据
 */
data class SendMessageResponse(
    @SerializedName("chat_id")
    val chatId: Int,
    
    @SerializedName("id")
    val id: Int = 0,
    
    @SerializedName("is_deleted_by_receiver")
    val isDeletedByReceiver: Int = 0,
    
    @SerializedName("can_relay")
    val canRelay: Int = 0
) {
    // messageId 即消息的 id
    val messageId: Int
        get() = id
}
