/*
 * Holds the views of one chat session row, found once by id. These are the single avatar and the
 * group avatar mosaic, which ChatSessionAdapter shows one at a time, plus the name and
 * member-count text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView

/**
 * ViewHolder for a chat session row.
 */
class SessionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField
    val avatarImage: ImageView = view.findViewById(R.id.iv_avatar)

    @JvmField
    val groupAvatar: GroupAvatarView = view.findViewById(R.id.iv_avatar_group)

    @JvmField
    val nameText: TextView = view.findViewById(R.id.tv_name)

    @JvmField
    val countText: TextView = view.findViewById(R.id.tv_count)
}
