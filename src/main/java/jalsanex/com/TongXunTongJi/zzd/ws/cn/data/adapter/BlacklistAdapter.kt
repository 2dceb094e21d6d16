/*
 * Shows blacklisted entries in a RecyclerView, binding each item's name, remark or phone, and
 * avatar into an item_blacklist row. The list passed to the constructor is kept and changed in
 * place by removeItem and updateData, so any caller holding the same list sees those changes. A
 * tap passes the bound item to onItemClick. A long press passes the item and its current adapter
 * position to onItemLongClick, and a caller can use that position with removeItem.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.BlacklistItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader

class BlacklistAdapter(
    private var data: MutableList<BlacklistItem>,
    val onItemClick: ((BlacklistItem) -> Unit)? = null,
    private val onItemLongClick: ((BlacklistItem, Int) -> Boolean)? = null
) : RecyclerView.Adapter<BlacklistAdapter.BlacklistViewHolder>() {

    class BlacklistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvPhone: TextView = itemView.findViewById(R.id.tvPhone)
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
    }

    override fun getItemCount(): Int = data.size

    /**
     * 删除指定位置的项目
     */
    fun removeItem(position: Int) {
        // The range check turns any out-of-range position into a no-op instead of an exception.
        // For example, RecyclerView.NO_POSITION (-1) is returned for a row that is no longer
        // bound.
        if (position in 0 until data.size) {
            data.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * 更新数据
     */
    fun updateData(newData: List<BlacklistItem>) {
        data.clear()
        data.addAll(newData)
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlacklistViewHolder {
        val view = parent.inflateLayout(R.layout.item_blacklist, parent, false)
        return BlacklistViewHolder(view)
    }

    override fun onBindViewHolder(holder: BlacklistViewHolder, position: Int) {
        val item = data[position]
        // Only a strictly empty name gets the placeholder, while the remark below falls back to
        // the phone even when it holds only whitespace, e.g. "  ".
        holder.tvName.text = item.name.ifEmpty { "未知用户" }
        holder.tvPhone.text = item.remark.ifBlank { item.phone }

        // 加载头像
        AvatarLoader.load(holder.itemView.context, holder.ivAvatar, item.avatarUrl, 8, R.mipmap.default_avatar)

        // 点击事件
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }
        // 长按事件
        holder.itemView.setOnLongClickListener {
            // The position is read when the press happens, not captured at bind time, so it
            // reflects removals made since binding. With no callback, the press is reported as
            // unhandled (false).
            onItemLongClick?.invoke(item, holder.adapterPosition) ?: false
        }
    }
}
