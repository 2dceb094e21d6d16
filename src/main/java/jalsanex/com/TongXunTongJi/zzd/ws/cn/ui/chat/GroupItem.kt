/*
 * Holds one group chat entry: its id, name, avatar URLs and member count.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class GroupItem(val chatId: Int, val groupName: String, val avatarUrls: List<String>, val memberCount: Int)
