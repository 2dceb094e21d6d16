/*
 * Holds per-conversation settings: Gson maps snake_case keys to pin and mute flags kept as
 * integers, and group info may be null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class TalkSetting(
    @SerializedName("is_top")
    val isTop: Int,  // 是否置顶
    @SerializedName("is_disturb")
    val isDisturb: Int,  // 是否免打扰
    val group: GroupSettingInfo?,
    val config: GroupConfig?,  // 群组配置
    @SerializedName("order_schedule")
    val orderSchedule: Any?  // 结构不固定，保留为任意类型
)
