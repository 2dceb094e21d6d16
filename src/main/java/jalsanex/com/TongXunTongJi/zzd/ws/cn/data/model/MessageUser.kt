package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 消息用户信息数据模型
 */
data class MessageUser(
    val id: Int? = null,
    val name: String? = null,
    val remark: String? = null,
    @SerializedName("nick_name")
    val nickName: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null
)
