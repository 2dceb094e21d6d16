/*
 * Holds the views of one row, looked up once from the row view passed in, for ConversationAdapter
 * to fill. The adapter makes exactly one of avatarView and avatarGroupView visible on each bind.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView

/** 会话列表项视图持有者 */
class GroupChatViewHolder(
    val adapter: ConversationAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    val avatarGroupView: GroupAvatarView = itemView.findViewById(R.id.iv_avatar_group)
    val nameView: TextView = itemView.findViewById(R.id.tv_name)
    val timeView: TextView = itemView.findViewById(R.id.tv_time)
    val messageView: TextView = itemView.findViewById(R.id.tv_message)
}
