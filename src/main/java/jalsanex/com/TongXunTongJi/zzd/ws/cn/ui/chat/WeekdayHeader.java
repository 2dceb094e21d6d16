/*
 * A stateless calendar list item. All instances compare equal to each other and share the hash
 * Integer.hashCode(0), so any two are interchangeable.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class WeekdayHeader extends CalendarListItem {

    @Override
    public final String toString() {
        return "WeekdayHeader(dummy=0)";
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof WeekdayHeader);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(0);
    }
}
