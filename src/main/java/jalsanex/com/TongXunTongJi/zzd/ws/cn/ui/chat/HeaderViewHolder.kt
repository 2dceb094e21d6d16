/*
 * Holds the title label of a calendar month header, found once by id in the inflated view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerLabel: TextView = view.findViewById(R.id.group_header_section)
}
