/*
 * Tells a GridLayoutManager how many columns each position spans, reading the row list of
 * ChatHistoryDateActivity or the view types of ChatHistoryMediaActivity's adapter.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.recyclerview.widget.GridLayoutManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity

// mode 0 sizes the date calendar grid, any other mode the media grid.
class CalendarSpanLookup(
    private val target: BaseActivity,
    private val mode: Int
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (mode) {
            // target must be a ChatHistoryDateActivity in this mode or the cast throws; headers
            // fill a 7-column week row and each day takes one cell.
            0 -> if (position >= 0 && position < (target as ChatHistoryDateActivity).items.size) {
                when (target.items[position]) {
                    is MonthHeader, is WeekdayHeader -> 7
                    else -> 1
                }
            } else {
                // An index outside items gets the full row instead of reading past the list.
                7
            }

            else -> if ((target as ChatHistoryMediaActivity).adapter.getItemViewType(position) == 0) 4 else 1
        }
    }
}
