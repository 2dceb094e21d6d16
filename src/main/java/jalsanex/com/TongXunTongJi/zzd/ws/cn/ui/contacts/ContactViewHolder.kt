package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Looked up once when the holder is created, so binding reuses the reference.
     */
    val nameView: TextView = itemView.findViewById(2131362791)
}
