/*
 * Shows a list of strings, one label per row. A tapped row's string goes to the listener through
 * ClickDispatchListener code 17.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda

class StringListAdapter(
    private val items: List<String>,
    private val listener: DispatchLambda
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.item_text_simple, parent, false)
        return TextViewHolder3(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast holds because onCreateViewHolder here always builds TextViewHolder3.
        val holder = holder as TextViewHolder3
        holder.label.text = item
        // The item string itself is passed, so the handler receives the text and not the row
        // position.
        holder.itemView.setOnClickListener(ClickDispatchListener(17, listener, item))
    }
}
