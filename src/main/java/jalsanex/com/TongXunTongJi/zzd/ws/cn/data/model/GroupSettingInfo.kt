/*
 * Mirrors GroupSetting's fields and adds an id, using the same snake_case key mapping through
 * fully qualified SerializedName annotations.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id has a default (0), so Kotlin callers must pass every other field.
 */
data class GroupSettingInfo(
    val id: Int = 0,
    val name: String,
    val notice: String,
    val num: Int,
    @com.google.gson.annotations.SerializedName("only_admin_update_name") val onlyAdminUpdateName: Int,
    @com.google.gson.annotations.SerializedName("chat_name") val chatName: String,
    val remark: String,
    val role: Int,
    @com.google.gson.annotations.SerializedName("save_address_book") val saveAddressBook: Int
)
