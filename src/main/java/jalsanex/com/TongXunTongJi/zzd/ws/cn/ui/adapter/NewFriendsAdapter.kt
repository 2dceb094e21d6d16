/*
 * Shows friend requests in a RecyclerView with a long-press multi-select mode. Each row is bound
 * from the shared requests list. The selection is kept as request ids in selectedRequestIds, and
 * selectionMode decides whether a row shows its check icon or its status label. Long presses,
 * clicks, selectAll, exitSelectionMode and updateData all change that state and then notify the
 * adapter so the rows rebind.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import java.text.SimpleDateFormat
import java.util.Locale

class NewFriendsAdapter(
    private val requests: MutableList<FriendRequest>,
    private val onItemClick: (FriendRequest) -> Unit,
    private val onItemLongClick: (FriendRequest) -> Unit
) : RecyclerView.Adapter<NewFriendsAdapter.ViewHolder>() {

    /**
     * Timestamps in yyyy-MM-dd HH:mm:ss form are parsed with inputFormat and shown through
     * outputFormat as month/day hour:minute, with no leading zeros on month or day.
     */
    private val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val outputFormat = SimpleDateFormat("M/d HH:mm", Locale.getDefault())
    
    // 多选相关
    private val selectedRequestIds = mutableSetOf<Int>()
    /**
     * While true, clicks toggle selection instead of opening a request. Only the first long press
     * sets it, and exitSelectionMode clears it.
     */
    private var selectionMode = false
    
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(R.id.ivAvatar)
        val tvNickname: TextView = view.findViewById(R.id.tvNickname)
        val tvReason: TextView = view.findViewById(R.id.tvReason)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val ivSelect: ImageView = view.findViewById(R.id.ivSelect)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflateLayout(R.layout.item_new_friend, parent, false)
        return ViewHolder(view)
    }
    
    /**
     * 格式化时间显示
     */
    private fun formatTime(createdAt: String?): String {
        // Null, empty or whitespace-only timestamps show as an empty time.
        if (createdAt.isNullOrBlank()) return ""
        
        return try {
            val date = inputFormat.parse(createdAt)
            // SimpleDateFormat.parse throws on text it cannot read, so that case goes to the
            // fallback below. A null date also yields an empty string.
            date?.let { outputFormat.format(it) } ?: ""
        } catch (e: Throwable) {
            // 如果解析失败，尝试简单格式化（取月日时分）
            if (createdAt.length >= 16) {
                // The fallback needs at least 16 characters. Characters 5–9 (MM-dd) become MM/dd
                // and characters 11–15 give HH:mm, so leading zeros are kept here, unlike with
                // outputFormat.
                createdAt.substring(5, 10).replace('-', '/') + " " + createdAt.substring(11, 16)
            } else {
                ""
            }
        }
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val request = requests[position]
        
        holder.tvNickname.text = request.name ?: "未知用户"
        holder.tvReason.text = request.message ?: ""
        holder.tvTime.text = formatTime(request.created_at)
        
        // 加载头像
        val context = holder.itemView.context
        AvatarLoader.load(context, holder.ivAvatar, request.avatar_url, 22, R.drawable.default_user_avatar)
        
        // 点击事件
        holder.itemView.setOnClickListener { handleItemClick(this, request, holder, it) }
        
        // 长按事件
        holder.itemView.setOnLongClickListener {
            // The first long press enters selection mode with only this request selected, rebinds
            // every row so all of them show check icons, and notifies the caller. Later long
            // presses just toggle this row.
            if (!selectionMode) {
                selectionMode = true
                selectedRequestIds.clear()
                selectedRequestIds.add(request.id)
                notifyDataSetChanged()
                onItemLongClick(request)
            } else {
                toggleSelection(request.id)
                notifyItemChanged(holder.bindingAdapterPosition)
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
        
        // 多选模式
        if (selectionMode) {
            holder.ivSelect.visibility = View.VISIBLE
            holder.tvStatus.visibility = View.GONE
            holder.ivSelect.setImageResource(
                if (selectedRequestIds.contains(request.id)) R.drawable.ic_checked else R.drawable.ic_unselected
            )
        } else {
            holder.ivSelect.visibility = View.GONE
            holder.tvStatus.visibility = View.VISIBLE
            
            // 状态
            when (request.status) {
                1 -> {
                    holder.tvStatus.text = "待通过"
                    holder.tvStatus.setTextColor(0xFF165DFF.toInt())
                    holder.tvStatus.setBackgroundResource(R.drawable.bg_status_pending)
                }
                2 -> {
                    holder.tvStatus.text = "已通过"
                    holder.tvStatus.setTextColor(0xFFC7C7CC.toInt())
                    holder.tvStatus.setBackgroundResource(R.drawable.bg_status_approved)
                }
                3 -> {
                    holder.tvStatus.text = "已拒绝"
                    holder.tvStatus.setTextColor(0xFFFF3B30.toInt())
                    holder.tvStatus.setBackgroundResource(R.drawable.bg_status_rejected)
                }
                else -> {
                    holder.tvStatus.text = "待通过"
                    holder.tvStatus.setTextColor(0xFF165DFF.toInt())
                    holder.tvStatus.setBackgroundResource(R.drawable.bg_status_pending)
                }
            }
        }
    }
    
    /**
     * 切换选择状态
     */
    private fun toggleSelection(requestId: Int) {
        if (selectedRequestIds.contains(requestId)) {
            selectedRequestIds.remove(requestId)
        } else {
            selectedRequestIds.add(requestId)
        }
    }
    
    /**
     * 全选
     */
    fun selectAll() {
        // Rebuilds the selection from every request now in the list; it does not set selectionMode
        // itself.
        selectedRequestIds.clear()
        requests.forEach { selectedRequestIds.add(it.id) }
        notifyDataSetChanged()
    }
    
    /**
     * 退出多选模式
     */
    fun exitSelectionMode() {
        selectionMode = false
        selectedRequestIds.clear()
        notifyDataSetChanged()
    }
    
    val isSelectionMode: Boolean get() = selectionMode
    
    /**
     * 获取选中的申请IDs
     */
    val selectedIds: Set<Int> get() = selectedRequestIds.toSet()
    
    /**
     * 获取选中数量
     */
    val selectedCount: Int get() = selectedRequestIds.size
    
    override fun getItemCount() = requests.size

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newRequests: List<FriendRequest>) {
        // requests is the list passed to the constructor, so clearing and refilling it also
        // changes the caller's list.
        requests.clear()
        requests.addAll(newRequests)
        // 移除不存在的选中项
        if (selectionMode) {
            // Ids of requests that are no longer present are dropped, so selectedIds and
            // selectedCount never report requests that have vanished.
            val validIds = requests.map { it.id }.toSet()
            selectedRequestIds.retainAll(validIds)
        }
        notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun handleItemClick(adapter: NewFriendsAdapter, request: FriendRequest, holder: ViewHolder, v: View) = with(adapter) {
            if (selectionMode) {
                toggleSelection(request.id)
                notifyItemChanged(holder.bindingAdapterPosition)
            } else {
                onItemClick(request)
            }
        }
    }
}
