/*
 * Header row in a DispatchMemberListItem list, holding one letter.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

internal data class LetterHeaderItem(val letter: String) : DispatchMemberListItem {
    override fun toString(): String = "Header(letter=$letter)"
}
