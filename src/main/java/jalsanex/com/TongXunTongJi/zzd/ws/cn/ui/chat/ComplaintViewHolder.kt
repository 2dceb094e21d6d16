/*
 * Caches the title and divider views of one complaint type row for ComplaintTypeAdapter to fill
 * in.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class ComplaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleText: TextView = itemView.findViewById(R.id.title_text)
    val divider: View = itemView.findViewById(R.id.divider)
}
