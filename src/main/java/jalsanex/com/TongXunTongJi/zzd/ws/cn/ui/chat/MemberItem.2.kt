package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/**
 * 成员数据类
 */
data class MemberItem(
    val userId: Int,
    val name: String,
    val avatarUrl: String?,
    val isAdd: Boolean
)
