package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

// 创建聊天的响应数据
data class CreateChatResponse(
    @SerializedName("chat_id")
    val chatId: Int = 0,
    val type: Int = 0,
    val uid: Int = 0,
    @SerializedName("receiver_id")
    val receiverId: Int = 0,
    val name: String? = null,
    val id: Int = 0,
    val num: Int? = null
)
