package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.annotations.SerializedName

/** The login reply's `data`: token, user id, new-user flag and optional expiry. */
data class LoginData(
    val token: String = "",
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("is_new") val isNew: Int = 0,
    val error: String? = null,
    val expire_time: String? = null
)
