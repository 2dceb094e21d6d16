package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/**
 * 可移除的成员数据类
 */
data class RemovableMemberItem(
    val userId: Int,
    val name: String,
    val remark: String,
    val avatarUrl: String?
)
