package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 分组内的群组项
 */
data class GroupInGrouping(
    val id: Int,
    val name: String?,
    val avatars: String?,
    @SerializedName("chat_id")
    val chatId: Int,
    @SerializedName("member_count")
    val memberCount: Int? = null,
    /** 所属分组名称 */
    var groupName: String? = null
) : Serializable
