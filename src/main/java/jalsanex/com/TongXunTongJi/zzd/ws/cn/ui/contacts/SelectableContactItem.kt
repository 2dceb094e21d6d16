/*
 * Holds one row of a selectable contact list; withHeader returns a copy marked as a section header
 * and leaves the original unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

/**
 * 可选择联系人项
 */
data class SelectableContactItem(
    val id: Int,
    val name: String,
    val phone: String,
    val avatarUrl: String?,
    val letter: String,
    val pinyin: String,
    val joinedGroup: Boolean = false, // 是否已经在群聊中
    val isHeader: Boolean = false,
    val isOwner: Boolean = false // 是否是群主
) {
    fun withHeader(): SelectableContactItem = this.copy(isHeader = true)
}
