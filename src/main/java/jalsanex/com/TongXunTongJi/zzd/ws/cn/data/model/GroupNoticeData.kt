/*
 * Carries a group's notice text with its name and avatar, and maps created_at to createdAt.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class GroupNoticeData(
    val id: Int,
    val name: String,
    val avatar: String,
    val notice: String,
    @SerializedName("created_at") val createdAt: String
)
