/*
 * Gson-mapped user row with helpers that choose a display label and read the selected flag.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class OrderSchedulingUser(
    val id: Int, @SerializedName("avatar_url") val avatarUrl: String? = null, val phone: String? = null,
    val name: String? = null, val role: Int? = null, val remark: String? = null,
    @SerializedName("is_friend") val isFriend: Int? = null,
    @SerializedName("is_selected") val isSelected: Int? = null
) {
    /**
     * Remark "  Bob " gives "Bob"; a blank or null remark falls back to the trimmed name, and a
     * null name gives an empty string.
     */
    fun displayName(): String = when {
        !remark.isNullOrBlank() -> remark.trim()
        else -> name?.trim().orEmpty()
    }
    val isAlreadySelected: Boolean get() = isSelected == 1
}
