/*
 * Plain value holder for one chat's id, type, name and avatar data.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class ChatInfo(
    val chatId: Int,
    val type: Int,
    val name: String,
    val avatar: String?,
    val avatarList: List<String>?
)
