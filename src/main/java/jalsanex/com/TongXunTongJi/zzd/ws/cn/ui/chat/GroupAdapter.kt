/*
 * Shows a list of groups as rows built from one layout. Each row shows the group name, the member
 * count followed by "人", and the member avatars. Tapping a row passes that row's item to the
 * listener supplied by the caller.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda

class GroupAdapter(
    val items: List<GroupItem>,
    val listener: (GroupItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.item_group_simple, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder is the only source of holders and always
        // returns a GroupViewHolder.
        val vh = holder as GroupViewHolder
        val item = items[position]
        vh.name.text = item.groupName
        vh.memberCount.text = "${item.memberCount}人"
        vh.avatar.setAvatars(item.avatarUrls)
        // The click listener is set again on every bind, so a reused row always reports the item
        // it currently shows.
        vh.itemView.setOnClickListener { listener(item) }
    }

    override fun getItemCount(): Int = items.size
}
