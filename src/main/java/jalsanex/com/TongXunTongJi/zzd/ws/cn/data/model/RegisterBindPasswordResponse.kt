/*
 * Response body that carries only the numeric uid, matched by field name.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class RegisterBindPasswordResponse(
    val uid: Int
)
