package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Looks up the row's views once, when the holder is created.
 */
class SearchMessageViewHolder(
    val adapter: SearchMessageAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    val avatarView: ImageView = itemView.findViewById(2131362228)
    val nameText: TextView = itemView.findViewById(2131362801)
    val timeText: TextView = itemView.findViewById(2131362849)
    val contentText: TextView = itemView.findViewById(2131362741)
}
