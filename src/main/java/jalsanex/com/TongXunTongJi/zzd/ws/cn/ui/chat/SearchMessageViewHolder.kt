/*
 * Holds the four views of one search-hit row for SearchMessageAdapter, which fills them on every
 * bind; the stored adapter reference lets binding read that adapter's keyword and senderCache.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/**
 * Looks up the row's views once, when the holder is created.
 */
class SearchMessageViewHolder(
    val adapter: SearchMessageAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    val nameText: TextView = itemView.findViewById(R.id.tv_name)
    val timeText: TextView = itemView.findViewById(R.id.tv_time)
    /**
     * Gets either plain text or a span-highlighted keyword match.
     */
    val contentText: TextView = itemView.findViewById(R.id.tv_content)
}
