/*
 * Shows GroupGrouping rows in two modes. In normal mode the row and the mass-message text get
 * action listeners, and in edit mode the row and its checkbox get selection listeners. Selection
 * is kept as a set of grouping ids, not positions, and each change reports the new count to
 * onSelectionChanged. Setting isEditMode rebinds every row, and leaving edit mode empties the
 * selection.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

class GroupGroupingAdapter(
    private val dataList: List<GroupGrouping>,
    private val onItemClick: (GroupGrouping) -> Unit,
    private val onMassMsgClick: (GroupGrouping) -> Unit,
    private val onSelectionChanged: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<GroupGroupingAdapter.ViewHolder>() {

    /**
     * A set holds each id once, so toggling the same id twice returns it to unselected.
     */
    private val selectedIds = mutableSetOf<Int>()

    var isEditMode: Boolean = false
        set(value) {
            field = value
            // Only leaving edit mode clears the ids; entering it keeps the set as it is, and the
            // count is reported in both cases.
            if (!value) selectedIds.clear()
            // A full rebind is needed because every row swaps its checkbox, mass-message view and
            // listeners with the mode.
            notifyDataSetChanged()
            onSelectionChanged?.invoke(selectedIds.size)
        }

    /**
     * Removes the id if present and adds it if absent, then redraws only that row; for example {3,
     * 7} toggled with 7 becomes {3}, and the callback gets 1.
     */
    private fun toggleSelection(itemId: Int, position: Int) {
        if (selectedIds.contains(itemId)) selectedIds.remove(itemId)
        else selectedIds.add(itemId)
        notifyItemChanged(position)
        onSelectionChanged?.invoke(selectedIds.size)
    }

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
        onSelectionChanged?.invoke(0)
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Results follow dataList order, and selected ids that match no item are left out.
     */
    fun getSelectedGroupings(): List<GroupGrouping> = dataList.filter { selectedIds.contains(it.id) }

    /**
     * Returns a copy, so callers can't change the adapter's selection through it.
     */
    fun getSelectedIds(): Set<Int> = selectedIds.toSet()

    companion object {
        // Both edit-mode entry points toggle the same id, so a tap on the row and a tap on the
        // checkbox have the same effect.
        @JvmStatic
        fun onGroupingItemClick(adapter: GroupGroupingAdapter, grouping: GroupGrouping, position: Int, view: View) =
            adapter.toggleSelection(grouping.id, position)

        @JvmStatic
        fun onGroupingItemAltClick(adapter: GroupGroupingAdapter, grouping: GroupGrouping, position: Int, view: View) =
            adapter.toggleSelection(grouping.id, position)

        // These pass the grouping to the caller's callbacks and leave the selection unchanged.
        @JvmStatic
        fun onGroupingActionClick(adapter: GroupGroupingAdapter, grouping: GroupGrouping, view: View) = adapter.onItemClick(grouping)

        @JvmStatic
        fun onGroupingActionAltClick(adapter: GroupGroupingAdapter, grouping: GroupGrouping, view: View) = adapter.onMassMsgClick(grouping)

        // Longer names keep their first and last four characters around an ellipsis; with
        // maxLength 8, "ABCDEFGHIJ" becomes "ABCD...GHIJ".
        fun truncateName(name: String, maxLength: Int): String {
            if (name.length <= maxLength) {
                return name
            }
            return "${name.take(4)}...${name.takeLast(4)}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflateLayout(R.layout.item_group_grouping, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val grouping = dataList[position]
        // The checked state comes from the id set, so a recycled view shows the selection of the
        // item now bound to it.
        holder.bind(grouping, isEditMode, selectedIds.contains(grouping.id))

        // Listeners are replaced on every bind because the captured grouping and position change
        // as views are recycled; the last argument is 0 for the row and 1 for the other view.
        if (isEditMode) {
            holder.cbSelect.visibility = View.VISIBLE
            holder.tvMassMsg.visibility = View.GONE
            holder.itemView.setOnClickListener(GroupGroupingClickListener(this, grouping, position, 0))
            holder.cbSelect.setOnClickListener(GroupGroupingClickListener(this, grouping, position, 1))
        } else {
            holder.cbSelect.visibility = View.GONE
            holder.tvMassMsg.visibility = View.VISIBLE
            holder.itemView.setOnClickListener(GroupGroupingActionListener(this, grouping, 0))
            holder.tvMassMsg.setOnClickListener(GroupGroupingActionListener(this, grouping, 1))
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvCount: TextView = view.findViewById(R.id.tvCount)
        val cbSelect: CheckBox = view.findViewById(R.id.cbSelect)
        val tvMassMsg: TextView = view.findViewById(R.id.tvMassMsg)
        private val llMassMsg: LinearLayout = view.findViewById(R.id.llMassMsg)
        private val tvJoined: TextView = view.findViewById(R.id.tvJoined)

        fun bind(item: GroupGrouping, isEditMode: Boolean, isSelected: Boolean) {
            tvName.text = GroupGroupingAdapter.truncateName(item.name, 8)
            tvCount.text = "(${item.groupNum})"

            // Only isAdd == 1 counts as added; any other value is handled as not added.
            val isAdded = item.isAdd == 1

            // 已加入状态显示，只在非编辑模式显示
            tvJoined.visibility = if (!isEditMode && isAdded) View.VISIBLE else View.GONE

            // 群发消息按钮：已加入则隐藏，编辑模式下也隐藏
            llMassMsg.visibility = if (!isEditMode && !isAdded) View.VISIBLE else View.GONE

            // The listener is cleared before isChecked is set, so a listener left on a recycled
            // view can't fire for this programmatic change.
            cbSelect.setOnCheckedChangeListener(null)
            cbSelect.isChecked = isSelected
        }
    }
}
