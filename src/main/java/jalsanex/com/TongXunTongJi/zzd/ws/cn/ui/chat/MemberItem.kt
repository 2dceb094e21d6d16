package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

/**
 * 成员项数据类
 */
data class MemberItem(
    val name: String,
    val avatarUrl: String? = null,
    val isAdd: Boolean = false,
    val isDelete: Boolean = false,
    val userId: Int = 0,
    val isFriend: Boolean = false
)
