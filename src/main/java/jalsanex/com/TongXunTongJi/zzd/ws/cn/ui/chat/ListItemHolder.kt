/*
 * Looks up each view of a chat list row once, when the holder is built, and keeps it in a field so
 * later binding can reuse it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class ListItemHolder(val adapter: ChatMessageAdapter, view: View) : RecyclerView.ViewHolder(view) {
  /**
   * Starts null until some caller assigns an animator to this holder.
   */
  var animator: ObjectAnimator? = null
  /**
   * The non-null fields fail at construction with a NullPointerException if the row layout lacks
   * tvTime, ivAvatar or tvChatName.
   */
  val timeView: TextView = view.findViewById(R.id.tvTime)
  /**
   * These nullable views may be missing from some row layouts, so callers must null-check them
   * before use.
   */
  val labelView: TextView? = view.findViewById(R.id.tvMessagePreview)
  val avatarView: ImageView = view.findViewById(R.id.ivAvatar)
  val nicknameView: TextView = view.findViewById(R.id.tvChatName)
  val checkView: ImageView? = view.findViewById(R.id.ivCheck)
  val iconView: ImageView? = view.findViewById(R.id.ivMute)
  val statusView: TextView? = view.findViewById(R.id.tvUnreadCount)
}
