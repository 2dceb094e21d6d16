package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 签名URL缓存表
 */
@Entity(tableName = "signed_url_cache")
data class SignedUrlCache(
    @PrimaryKey val rawUrl: String,          // 原始URL（主键）
    val signedUrl: String,                    // 已签名的URL
    val expiresAt: Long,                      // 签名过期时间戳
    val createdAt: Long = System.currentTimeMillis()  // 缓存创建时间
)
