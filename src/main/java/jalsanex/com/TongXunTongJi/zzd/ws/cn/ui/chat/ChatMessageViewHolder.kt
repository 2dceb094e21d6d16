package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Caches a chat row's views; nullable fields may be absent from some row layouts, and isVideo
 * records whether the row was built for a video.
 */
class ChatMessageViewHolder(
    val adapter: ChatMessageAdapter,
    itemView: View,
    val isVideo: Boolean,
) : RecyclerView.ViewHolder(itemView) {
    var animator: ObjectAnimator? = null
    val timeText: TextView = itemView.findViewById(2131362849)
    val subText: TextView? = itemView.findViewById(2131362838)
    val avatarView: ImageView = itemView.findViewById(2131362228)
    val statusView: ImageView = itemView.findViewById(2131362240)
    val badgeText: TextView = itemView.findViewById(2131362792)
    val thumbnailView: ImageView = itemView.findViewById(2131362248)
    val fileNameText: TextView? = itemView.findViewById(2131362748)
    val playIcon: ImageView? = itemView.findViewById(2131362243)
    val progressView: View? = itemView.findViewById(2131362261)
    val durationText: TextView? = itemView.findViewById(2131362845)
}
