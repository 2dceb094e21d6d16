/*
 * Lists the activity's complaint types, one row per entry, reading the activity's list live so the
 * count and positions stay in step with it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout

class ComplaintTypeAdapter(
    val activity: ComplaintActivity
) : RecyclerView.Adapter<ComplaintViewHolder>() {

    override fun getItemCount(): Int = activity.complaintTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplaintViewHolder {
        val view = parent.inflateLayout(R.layout.item_complaint_type, parent, false)!!
        return ComplaintViewHolder(view)
    }

    override fun onBindViewHolder(holder: ComplaintViewHolder, position: Int) {
        val type = activity.complaintTypes[position]
        holder.titleText.text = type.title
        // Hides the divider only under the last row: with three types, positions 0 and 1 show it
        // and position 2 does not.
        holder.divider.visibility = if (position == activity.complaintTypes.size - 1) View.GONE else View.VISIBLE

        // A new listener is made on each bind and carries the current position.
        holder.itemView.setOnClickListener(ComplaintTypeClickListener(activity, position, 0))
    }
}
