package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView

/**
 * ViewHolder for a chat session row.
 */
class SessionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The adapter shows either this view or groupAvatar, never both.
     */
    @JvmField
    val avatarImage: ImageView = view.findViewById(2131362228)

    @JvmField
    val groupAvatar: GroupAvatarView = view.findViewById(2131362185)

    @JvmField
    val nameText: TextView = view.findViewById(2131362801)

    /**
     * Hidden except for type-2 sessions with a positive member count.
     */
    @JvmField
    val countText: TextView = view.findViewById(2131362742)
}
