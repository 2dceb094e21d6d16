/*
 * Caches the avatar, name, time and optional subtitle views of a contact row so binding needs no
 * repeated lookups.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  @JvmField val avatarView: ImageView = view.findViewById(R.id.ivAvatar)
  val nameView: TextView = view.findViewById(R.id.tvName)
  val timeView: TextView = view.findViewById(R.id.tvSendTime)
  /**
   * This is nullable because findViewById returns null when a row layout has no tvSubtitle.
   */
  val subtitleView: TextView? = view.findViewById(R.id.tvSubtitle)
}
