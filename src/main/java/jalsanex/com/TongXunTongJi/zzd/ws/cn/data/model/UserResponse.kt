package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 用户响应
 */
data class UserResponse(
    val code: Int,
    val message: String,
    val data: User?
)
