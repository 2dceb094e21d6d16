package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/**
 * 成员数据类
 */
data class MemberGridItem(
    val userId: Int,
    val isAdd: Boolean,
    val name: String,
    val avatarUrl: String?
)
