/*
 * Holds one group member parsed from JSON. The public uid returns the JSON uid, or falls back to
 * id when uid is 0; for example, uid 0 with id 42 gives 42.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * The avatar_url property is filled from either the avatar_url or the avatar key.
 */
data class GroupMember(
    val id: Int,
    @SerializedName("uid") private val _uid: Int = 0,  // 私有备用字段
    val name: String = "",
    @SerializedName(value = "avatar_url", alternate = ["avatar"]) val avatar_url: String? = null,
    val phone: String = "",
    val remark: String = "",
    val role: Int = 3,
    val is_friend: Int = 2
) {
    // 获取用户ID：优先使用uid字段，如果uid为0则使用id字段
    val uid: Int
        get() = if (_uid != 0) _uid else id
}
