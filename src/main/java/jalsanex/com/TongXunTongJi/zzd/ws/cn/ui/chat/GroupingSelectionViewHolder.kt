/*
 * Keeps the views of one selectable grouping row (avatar, name, optional member count and
 * checkbox), looked up once when the holder is built, together with the adapter that owns the row.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class GroupingSelectionViewHolder(
    val adapter: OrderDispatchMemberAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    val nameView: TextView = itemView.findViewById(R.id.tv_group_name)
    /**
     * This field is nullable, so a row layout without the member-count view is accepted. The
     * non-null fields require their ids to be in the layout.
     */
    val countView: TextView? = itemView.findViewById(R.id.tv_member_count)
    @JvmField val checkBox: CheckBox = itemView.findViewById(R.id.cb_select)
}
