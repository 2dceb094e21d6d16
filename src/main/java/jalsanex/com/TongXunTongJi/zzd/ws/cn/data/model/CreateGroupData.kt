/*
 * Group-creation data whose snake_case property names match the JSON keys; num defaults to 0.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class CreateGroupData(
    val chat_id: Int,
    val type: Int,
    val uid: Int,
    val receiver_id: Int,
    val name: String,
    val id: Int,
    val num: Int = 0
)
