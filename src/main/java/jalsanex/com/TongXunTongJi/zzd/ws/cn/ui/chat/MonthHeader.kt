/*
 * Month title entry in a CalendarListItem list; it carries only its display text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class MonthHeader(val title: String) : CalendarListItem()
