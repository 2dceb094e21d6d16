package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 版本检查响应
 */
data class VersionCheckResponse(
    @SerializedName("has_update")
    val hasUpdate: Boolean,
    @SerializedName("is_force")
    val isForce: Boolean,
    val version: String,
    @SerializedName("update_content")
    val updateContent: String,
    @SerializedName("download_url")
    val downloadUrl: String
)
