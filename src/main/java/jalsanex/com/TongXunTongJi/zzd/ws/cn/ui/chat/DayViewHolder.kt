/*
 * Holds the one label a calendar day cell shows, found once by id in the inflated view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val dayLabel: TextView = view.findViewById(R.id.order_record_item)
}
