package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

/**
 * 用户信息缓存实体
 */
data class UserInfoCache(
    val userId: Int,
    val name: String,
    val remark: String,
    val avatarUrl: String?,
    val lastUpdated: Long
)
