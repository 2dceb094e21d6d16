/*
 * An empty abstract base type; WeekdayHeader is one subclass of it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public abstract class CalendarListItem {
}
