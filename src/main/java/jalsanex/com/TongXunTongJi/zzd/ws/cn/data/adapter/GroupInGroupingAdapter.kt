/*
 * Lists the groups in a grouping, each with a name, a member count and a composite avatar built
 * from a JSON array of strings. In normal mode a row gets tap and long-press listeners. In edit
 * mode a tap toggles the group's chatId in a selection set, and the long press is removed. Mode
 * changes and toggles report the selected count through onSelectionChanged, and getSelectedGroups
 * returns the chosen items in list order.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GroupInGroupingAdapter(
    private val dataList: List<GroupInGrouping>,
    private val onItemClick: (GroupInGrouping) -> Unit,
    private val onItemLongClick: (GroupInGrouping) -> Unit,
    private val onSelectionChanged: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<GroupInGroupingAdapter.ViewHolder>() {

    /**
     * Holds chatIds rather than positions, so a selection stays with its group when rows are
     * recycled.
     */
    private val selectedIds = mutableSetOf<Int>()
    var isEditMode: Boolean = false
        set(value) {
            field = value
            // Leaving edit mode drops every selection before the rebind, so the callback then
            // reports 0.
            if (!value) {
                selectedIds.clear()
            }
            notifyDataSetChanged()
            onSelectionChanged?.invoke(selectedIds.size)
        }

    /**
     * Flips one chatId, redraws its row and reports the count; if two items share a chatId, both
     * rows read as selected and getSelectedGroups returns both.
     */
    private fun toggleSelection(chatId: Int, position: Int) {
        if (selectedIds.contains(chatId)) {
            selectedIds.remove(chatId)
        } else {
            selectedIds.add(chatId)
        }
        notifyItemChanged(position)
        onSelectionChanged?.invoke(selectedIds.size)
    }

    override fun getItemCount(): Int = dataList.size

    fun getSelectedGroups(): List<GroupInGrouping> = dataList.filter { selectedIds.contains(it.chatId) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflateLayout(R.layout.item_group_in_grouping, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = dataList[position]
        holder.bind(group, isEditMode, selectedIds.contains(group.chatId))

        if (isEditMode) {
            holder.itemView.setOnClickListener(CompositeClickListener(this, group, position))
            // Clears the long-press listener a recycled view may still carry from normal mode, so
            // a long press does nothing while selecting.
            holder.itemView.setOnLongClickListener(null)
        } else {
            holder.itemView.setOnClickListener(ClickDispatchListener(3, this, group))
            holder.itemView.setOnLongClickListener(SelectionLongClickListener(0, this, group))
        }
    }

    companion object {
        /** Edit-mode tap: toggles the group's selection. */
        @JvmStatic
        fun onGroupInGroupingClick(adapter: GroupInGroupingAdapter, item: GroupInGrouping, position: Int, view: View) =
            adapter.toggleSelection(item.chatId, position)

        @JvmStatic
        fun handleItemClick(adapter: GroupInGroupingAdapter, item: GroupInGrouping, view: View) = adapter.onItemClick(item)

        @JvmStatic
        fun onGroupInGroupingLongClick(adapter: GroupInGroupingAdapter, item: GroupInGrouping, view: View): Boolean {
            adapter.onItemLongClick(item)
            return true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvGroupName)
        private val tvCount: TextView = itemView.findViewById(R.id.tvMemberCount)
        private val groupAvatar: GroupAvatarView = itemView.findViewById(R.id.groupAvatar)
        private val cbSelect: CheckBox = itemView.findViewById(R.id.cbSelect)

        fun bind(item: GroupInGrouping, isEditMode: Boolean, isSelected: Boolean) {
            // A null groupName shows placeholder text until the name is set.
            tvName.text = item.groupName ?: "加载中..."

            // The count is hidden when it is null, zero or negative; 12 shows as "12人".
            if (item.memberCount != null && item.memberCount > 0) {
                tvCount.visibility = View.VISIBLE
                tvCount.text = "${item.memberCount}人"
            } else {
                tvCount.visibility = View.GONE
            }

            cbSelect.visibility = if (isEditMode) View.VISIBLE else View.GONE
            cbSelect.setOnCheckedChangeListener(null)
            cbSelect.isChecked = isSelected
            // The checkbox takes no clicks or focus, so taps go to the row listener and its state
            // comes only from the selection set.
            cbSelect.isClickable = false
            cbSelect.isFocusable = false

            // Null, empty, a JSON null or text that can't be parsed all give an empty list, and a
            // parse failure is also logged.
            val avatars: List<String> = try {
                if (item.avatars.isNullOrEmpty()) {
                    emptyList()
                } else {
                    val gson = Gson()
                    gson.fromJson<List<String>>(item.avatars, object : TypeToken<List<String>>() {}.type)
                        ?: emptyList()
                }
            } catch (e: Exception) {
                AppLogger.e("A1a1", "Parse avatars error: ${e.message}")
                emptyList()
            }
            groupAvatar.setAvatars(avatars)
        }
    }
}
