/*
 * Shows a grid in which each item is either an add cell or a member cell, chosen by the item's
 * isAdd flag. onCreateViewHolder always returns an ImageViewHolder. onBindViewHolder restyles that
 * same view for whichever case it gets, then attaches a ClickDispatchListener that carries kind 4,
 * the adapter and the bound item.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader

/**
 * 成员网格适配器
 */
class MemberGridAdapter(
    val items: List<MemberGridItem>,
    val listener: DispatchLambda
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ImageViewHolder
        val member = items[position]

        if (member.isAdd) {
            // 添加按钮
            vh.imageView.setImageResource(R.drawable.ic_plus_gray_24dp)
            vh.imageView.setBackgroundResource(R.drawable.bg_group_setting_avatar_dashed)
            // The padding values are raw pixels, not dp, so the visible inset changes with screen
            // density.
            vh.imageView.setPadding(12, 12, 12, 12)
            vh.textView.text = "添加"
        } else {
            // 成员头像
            vh.imageView.setBackgroundResource(R.drawable.bg_avatar_rounded)
            // Holders are recycled, so this branch has to undo the add cell's dashed background
            // and padding. Without the reset, a reused add cell would keep its 12 px inset around
            // a member avatar.
            vh.imageView.setPadding(0, 0, 0, 0)
            vh.textView.text = member.name

            // 使用 AvatarLoader 加载头像
            AvatarLoader.load(
                vh.itemView.context,
                vh.imageView,
                member.avatarUrl,
                8,
                2131231142
            )
        }

        // The listener is replaced on every bind, so a recycled view never keeps a click handler
        // for an item it no longer shows.
        vh.itemView.setOnClickListener(ClickDispatchListener(4, this, member))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.item_member_grid, parent, false)
        return ImageViewHolder(view)
    }
}
