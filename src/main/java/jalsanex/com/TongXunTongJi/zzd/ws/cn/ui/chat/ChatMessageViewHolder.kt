package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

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
    val timeText: TextView = itemView.findViewById(R.id.tv_time)
    val subText: TextView? = itemView.findViewById(R.id.tv_sender_name)
    val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    val statusView: ImageView = itemView.findViewById(R.id.iv_image)
    val badgeText: TextView = itemView.findViewById(R.id.tv_image_tip)
    val thumbnailView: ImageView = itemView.findViewById(R.id.iv_media)
    val fileNameText: TextView? = itemView.findViewById(R.id.tv_desc)
    val playIcon: ImageView? = itemView.findViewById(R.id.iv_loading)
    val progressView: View? = itemView.findViewById(R.id.iv_send_failed)
    val durationText: TextView? = itemView.findViewById(R.id.tv_status_hint)
}
