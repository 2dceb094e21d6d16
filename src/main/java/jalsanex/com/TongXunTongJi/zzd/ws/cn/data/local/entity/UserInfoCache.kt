package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户信息缓存实体
 */
@Entity(tableName = "user_info_cache")
data class UserInfoCache(
    @PrimaryKey val userId: Int,
    val name: String,
    val remark: String,
    val avatarUrl: String?,
    val lastUpdated: Long
)
