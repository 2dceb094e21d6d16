/*
 * Lets the user pick groupings, and writes picks straight into a selectedIds set that the caller
 * passes in and keeps, so the caller sees every change without querying the adapter. Rows whose
 * isAdd is 1 are drawn checked and faded, and they ignore taps. Other rows toggle their id on tap
 * and report the new count. The grouping row layout is reused with the mass-message part hidden
 * and the checkbox always visible.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

class GroupingSelectionAdapter(
    private val dataList: List<GroupGrouping>,
    private val selectedIds: MutableSet<Int>,
    private val onSelectionChanged: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<GroupingSelectionAdapter.ViewHolder>() {

    /**
     * Changes the caller's set in place, so ids put in it before the adapter was built count as
     * selected like any other.
     */
    private fun toggleSelection(itemId: Int, position: Int) {
        if (selectedIds.contains(itemId)) {
            selectedIds.remove(itemId)
        } else {
            selectedIds.add(itemId)
        }
        notifyItemChanged(position)
        onSelectionChanged?.invoke(selectedIds.size)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflateLayout(R.layout.item_group_grouping, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val grouping = dataList[position]
        val isAdded = grouping.isAdd == 1
        holder.bind(grouping, selectedIds.contains(grouping.id), isAdded)

        // isAdded and position are captured at bind time, and a tap on an added row does nothing,
        // so its id is never toggled here.
        holder.itemView.setOnClickListener {
            if (!isAdded) {
                toggleSelection(grouping.id, position)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvCount: TextView = view.findViewById(R.id.tvCount)
        val cbSelect: CheckBox = view.findViewById(R.id.cbSelect)
        val llMassMsg: View = view.findViewById(R.id.llMassMsg)
        val tvJoined: TextView = view.findViewById(R.id.tvJoined)

        /**
         * Keeps maxLength / 2 characters from each end: with 8, "ABCDEFGHIJ" becomes
         * "ABCD...GHIJ", and with 7 it keeps three from each end.
         */
        private fun truncateName(name: String, maxLength: Int): String {
            if (name.length <= maxLength) return name
            val half = maxLength / 2
            return "${name.take(half)}...${name.takeLast(half)}"
        }

        fun bind(item: GroupGrouping, isSelected: Boolean, isAdded: Boolean) {
            tvName.text = truncateName(item.name, 8)
            tvCount.text = "(${item.groupNum})"

            // 在选择模式下总是显示checkbox
            cbSelect.visibility = View.VISIBLE
            llMassMsg.visibility = View.GONE
            tvJoined.visibility = if (isAdded) View.VISIBLE else View.GONE

            cbSelect.setOnCheckedChangeListener(null)
            // An added row is drawn checked whether or not its id is in selectedIds.
            if (isAdded) {
                // 已加入的分组：显示为灰色禁用状态，无法取消
                cbSelect.isChecked = true
                cbSelect.alpha = 0.5f
            } else {
                // 未加入的分组：显示为选择状态，可以选择
                cbSelect.isChecked = isSelected
                cbSelect.alpha = 1.0f
            }
            // The checkbox ignores clicks, so only the row listener, which skips added rows,
            // changes the selection.
            cbSelect.isClickable = false
            cbSelect.isFocusable = false
        }
    }
}
