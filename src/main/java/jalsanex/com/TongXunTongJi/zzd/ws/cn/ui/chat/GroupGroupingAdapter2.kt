/*
 * Lists groupings by name, with each row clickable through its image. The list is public and
 * mutable, so code that changes it must notify the adapter itself.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

class GroupGroupingAdapter2(
    val groupings: MutableList<GroupGrouping>,
    val listener: MassMessageAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.item_grouping, parent, false)
        return ImageTextViewHolder(view)
    }

    override fun getItemCount() = groupings.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ImageTextViewHolder
        val grouping = groupings[position]

        holder.textView.text = grouping.name.let { name ->
            if (name.length > 8)
                name.take(4) + "..." + name.takeLast(4)
            else
                name
        }

        // The click goes to ClickDispatchListener code 15 with the holder and this adapter rather
        // than the grouping object itself.
        holder.imageView.setOnClickListener(ClickDispatchListener(15, holder, this))
    }
}
