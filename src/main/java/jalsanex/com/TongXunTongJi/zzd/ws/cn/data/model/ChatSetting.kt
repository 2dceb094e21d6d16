/*
 * Holds a chat's is_top and is_disturb integers from JSON, plus group settings that may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class ChatSetting(
    @SerializedName("is_top") val isTop: Int,
    @SerializedName("is_disturb") val isDisturb: Int,
    val group: GroupSetting?
)
