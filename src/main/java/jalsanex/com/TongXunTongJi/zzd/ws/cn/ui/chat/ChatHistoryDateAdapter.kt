/*
 * Draws a calendar grid from the activity's items list, which it reads on every call instead of
 * copying, so the activity must notify the adapter after changing that list. Each item becomes a
 * month header, a weekday header or a day cell, and the view type chosen in getItemViewType
 * decides which holder onCreateViewHolder builds and which branch onBindViewHolder casts to. Day
 * cells are coloured by whether they belong to the shown month and have messages. Taps on them go
 * to a ClickDispatchListener that carries the cell's item and the activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener

class ChatHistoryDateAdapter(
    private val activity: ChatHistoryDateActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = activity.items.size

    override fun getItemViewType(position: Int): Int {
        // These codes must match the branches in onCreateViewHolder. 0 is a month header, 1 is a
        // weekday header, and any other item gets 2, the day layout.
        return when (activity.items[position]) {
            is MonthHeader -> 0
            is WeekdayHeader -> 1
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = activity.items[position]
        when (item) {
            is MonthHeader -> {
                // The cast holds because view type 0 always gets a HeaderViewHolder.
                val vh = holder as HeaderViewHolder
                vh.headerLabel.text = item.title
            }
            is WeekdayHeader -> {
                // weekday headers need no binding
            }
            is DayCell -> {
                val vh = holder as DayViewHolder
                vh.dayLabel.text = item.day.toString()
                // Setting VISIBLE here means a reused view always shows its label, whatever state
                // its previous cell left it in.
                vh.dayLabel.visibility = View.VISIBLE

                // A day from a neighbouring month with messages is not selected. It takes the
                // second colour instead.
                val isSelected = item.isCurrentMonth && item.hasMessage
                vh.dayLabel.isSelected = isSelected
                if (isSelected) {
                    vh.dayLabel.setTextColor(
                        ContextCompat.getColor(vh.itemView.context, R.color.white)
                    )
                } else if (!item.isCurrentMonth) {
                    vh.dayLabel.setTextColor(
                        ContextCompat.getColor(vh.itemView.context, R.color.bottom_page)
                    )
                } else {
                    vh.dayLabel.setTextColor(
                        ContextCompat.getColor(vh.itemView.context, R.color.contract_detail_text)
                    )
                }

                // A new listener is set on each bind, so a recycled view dispatches the item it
                // now shows.
                vh.itemView.setOnClickListener(ClickDispatchListener(6, item, activity))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> HeaderViewHolder(inflater.inflate(R.layout.item_calendar_month_header, parent, false))
            // Weekday headers get a holder with no fields, since nothing is bound to them.
            1 -> ChatViewHolder2(inflater.inflate(R.layout.activity_chat_history_date_record, parent, false))
            else -> DayViewHolder(inflater.inflate(R.layout.activity_chat_history_date_child, parent, false))
        }
    }
}
