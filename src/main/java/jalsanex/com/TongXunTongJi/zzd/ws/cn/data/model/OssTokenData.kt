/*
 * Holds temporary upload credentials and target settings parsed from JSON, and decides on the
 * device whether they should be treated as expired, based on the expiration text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class OssTokenData(
    @SerializedName("uid") val uid: Int,
    @SerializedName("accessKeyId") val accessKeyId: String,
    @SerializedName("accessKeySecret") val accessKeySecret: String,
    @SerializedName("securityToken") val securityToken: String,
    @SerializedName("expiration") val expiration: String,
    @SerializedName("bucket") val bucket: String,
    @SerializedName("region_id") val regionId: String,
    @SerializedName("upload_dir") val uploadDir: String,
    @SerializedName("upload_max_size") val uploadMaxSize: Long,
    @SerializedName("oss_url") val ossUrl: String,
    @SerializedName("callback_url") val callbackUrl: String,
    @SerializedName("callback_body") val callbackBody: String = ""
) {
    /** 检查 token 是否已过期 */
    fun isExpired(): Boolean {
        return try {
            // A new formatter is built on each call; the pattern only accepts a literal trailing
            // Z, so the time is read as UTC.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val expireTime = sdf.parse(expiration)?.time ?: return true
            // 提前 5 分钟判定为过期
            expireTime - System.currentTimeMillis() <= 5 * 60 * 1000
        } catch (e: Exception) {
            // Unparseable expiration text also counts as expired.
            true
        }
    }
}
