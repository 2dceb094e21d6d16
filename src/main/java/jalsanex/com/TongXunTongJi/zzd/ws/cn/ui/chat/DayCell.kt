/*
 * A calendar day with its date, month flag and message flag.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class DayCell(val day: Int, val dateStr: String, val isCurrentMonth: Boolean, val hasMessage: Boolean) : CalendarListItem()
