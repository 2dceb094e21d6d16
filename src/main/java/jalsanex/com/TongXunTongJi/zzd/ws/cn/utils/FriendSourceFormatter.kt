package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

/**
 * Text for a friend's add source: 1 phone search, 2 QR scan, 3 group chat, 4 contact card.
 */
object FriendSourceFormatter {

    fun format(source: Int): String = when (source) {
        1 -> "通过手机号搜索添加"
        2 -> "通过扫一扫添加"
        3 -> "通过群聊添加"
        4 -> "通过名片添加"
        else -> "其他方式添加"
    }

    /** The first source above 0, or 0 when there is none. */
    fun firstValid(vararg sources: Int?): Int = sources.firstOrNull { it != null && it > 0 } ?: 0
}
