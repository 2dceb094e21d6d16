/*
 * Holds the avatar, name and member-count views of one group row, looking each up once by id when
 * the holder is created, so binding code can set them without searching again.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView

    internal class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: GroupAvatarView = itemView.findViewById(R.id.groupAvatar)
        val name: TextView = itemView.findViewById(R.id.tvGroupName)
        val memberCount: TextView = itemView.findViewById(R.id.tvMemberCount)
    }
