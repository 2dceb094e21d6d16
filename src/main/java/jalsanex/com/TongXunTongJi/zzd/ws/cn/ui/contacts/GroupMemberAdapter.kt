package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner

/**
 * Shows letter headers and contact rows from one list; header rows are the items flagged with
 * isHeader.
 */
class GroupMemberAdapter(
    val activity: GroupMemberSelectActivity,
    val items: List<SelectableContactItem>,
    val listener: (SelectableContactItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val headerViewType = 0
    private val contactViewType = 1

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return if (items[position].isHeader) headerViewType else contactViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            val view = parent.inflateLayout(R.layout.item_alphabet_group, parent, false)
            // Header rows bind only the item's letter.
            ContactViewHolder(view)
        } else {
            val view = parent.inflateLayout(R.layout.item_selectable_contact, parent, false)
            ContactViewHolder2(this, view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        
        if (holder is ContactViewHolder) {
            holder.nameView.text = item.letter
        } else if (holder is ContactViewHolder2) {
            holder.nameView.text = item.name
            
            // 加载头像
            if (!item.avatarUrl.isNullOrEmpty()) {
                // The avatar resolves asynchronously. A null or empty URL shows the default image
                // instead.
                OssUrlSigner.resolveUrl(holder.itemView.context, item.avatarUrl, callback = DispatchLambda(20, holder))
            } else {
                holder.avatarView.setImageResource(R.drawable.default_avator)
            }
            
            // 已加入群聊
            val isMember = item.joinedGroup
            
            // 更新UI状态
            if (isMember) {
                // 已加入群聊
                holder.descriptionView.visibility = View.VISIBLE
                // Mode 3 changes only the label text. Member rows hide the checkbox in every mode.
                if (activity.mode == 3) {
                    holder.descriptionView.text = "已是管理员"
                } else {
                    holder.descriptionView.text = "已在群聊"
                }
                holder.checkBox.visibility = View.GONE
                holder.statusIcon.visibility = View.GONE
                // Cleared because holders are recycled, so a checked state from another row must
                // not carry over.
                holder.checkBox.isChecked = false
            } else if (item.isOwner) {
                // 是群主，显示特殊标记
                holder.descriptionView.visibility = View.GONE
                // Reached only for non-members, so an owner who is also marked joined shows the
                // member label instead.
                holder.checkBox.visibility = View.GONE
                holder.statusIcon.visibility = View.VISIBLE
            } else {
                // 可选择状态
                holder.descriptionView.visibility = View.GONE
                holder.checkBox.visibility = View.VISIBLE
                holder.statusIcon.visibility = View.GONE
                // Checked state is read from activity.selectedUserIds on each bind, so it stays
                // correct after scrolling.
                holder.checkBox.isChecked = activity.selectedUserIds.contains(item.id)
            }
            
            // Set on every contact row, including member and owner rows.
            holder.itemView.setOnClickListener(
                ClickDispatchListener(22, this, item)
            )
        }
    }
}
