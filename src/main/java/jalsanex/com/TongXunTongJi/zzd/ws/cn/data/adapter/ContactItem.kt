/*
 * Holds one contact-list row. type selects between the new-friends entry and a regular contact,
 * and defaults to a regular contact.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

data class ContactItem(
    val id: Int,
    val name: String,
    val phone: String?,
    val letter: String,
    val avatarUrl: String = "", // 头像URL
    val type: Int = TYPE_FRIEND // 1是"新的朋友"，0是普通联系人
) {
    companion object {
        const val TYPE_NEW_FRIENDS = 1    // "新的朋友"类型
        const val TYPE_FRIEND = 0    // 普通联系人
    }
}
