/*
 * Holds a group's settings. SerializedName maps the snake_case JSON keys onto camelCase
 * properties.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * onlyAdminUpdateName and saveAddressBook stay as raw Int flags, not booleans.
 */
data class GroupSetting(
    val name: String,
    val notice: String,
    val num: Int,
    @SerializedName("only_admin_update_name") val onlyAdminUpdateName: Int,
    @SerializedName("chat_name") val chatName: String,
    val remark: String,
    val role: Int,
    @SerializedName("save_address_book") val saveAddressBook: Int
)
