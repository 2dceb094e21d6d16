package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * 注册响应
 */
data class RegisterResponse(
    val code: Int,
    val message: String,
    val data: RegisterData?
)
