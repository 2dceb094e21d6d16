/*
 * Holds the views of one chat session row, looked up once when the holder is created so binding
 * code can reuse them.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class ChatSessionViewHolder2(val adapter: ChatMessageAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.name)
    val messageText: TextView = itemView.findViewById(R.id.text)
    val avatarImage: ImageView = itemView.findViewById(R.id.avatar)
    val timeText: TextView = itemView.findViewById(R.id.time_ago)
    val unreadText: TextView = itemView.findViewById(R.id.unread)
    val subtitleText: TextView = itemView.findViewById(R.id.sub_text)
    /**
     * Nullable because findViewById returns null when the row layout lacks these views, so callers
     * must null-check them.
     */
    val pinIcon: ImageView? = itemView.findViewById(R.id.pin_icon)
    val muteIcon: ImageView? = itemView.findViewById(R.id.mute_icon)
    val badgeText: TextView = itemView.findViewById(R.id.badge)
    val statusText: TextView? = itemView.findViewById(R.id.tv_status_hint)

    /**
     * Starts as null and is set and read by code outside this holder.
     */
    var animator: ObjectAnimator? = null
}
