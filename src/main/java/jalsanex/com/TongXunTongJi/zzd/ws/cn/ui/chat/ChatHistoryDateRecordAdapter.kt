/*
 * Shows dispatch order records from a list fixed at construction, with one extra load-more row
 * after them whenever the list is non-empty. Each record row takes an id, a type label and colour,
 * a user name, and price, count, amount and time. Every text falls back to "-" when its value is
 * null or blank.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.DispatchOrderRecord

class ChatHistoryDateRecordAdapter(
    val items: List<DispatchOrderRecord>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // An empty list shows no rows at all, not even the load-more row. With 3 records the count
        // is 4: positions 0–2 are records and 3 is the footer.
        if (items.isEmpty()) return 0
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < items.size) TYPE_RECORD else TYPE_LOAD_MORE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder fails this check and is left unbound.
        if (holder is OrderRecordViewHolder && position < items.size) {
            val item = items[position]
            val id = item.id?.takeIf { it.isNotBlank() } ?: "-"
            holder.orderIdText.text = id
            // type is used first, and orderType only when type is null.
            val type = item.type ?: item.orderType
            // Type 2 gets its own label and colour. Any other value, including null, gets the
            // other one.
            val typeLabel = if (type == 2) "退单" else "派单"
            holder.typeText.text = typeLabel
            val ctx = holder.itemView.context
            holder.typeText.setTextColor(ctx.getColor(if (type == 2) 2131100454 else 2131099775))
            // Takes the first non-blank of these seven fields, in this order, and uses "-" if all
            // are blank.
            val user = listOf(item.userName, item.username, item.nickname, item.name,
                item.createName, item.creatorName, item.initiator)
                .firstOrNull { !it.isNullOrBlank() } ?: "-"
            holder.userText.text = user
            holder.priceText.text = item.price?.takeIf { it.isNotBlank() } ?: "-"
            holder.countText.text = item.num?.takeIf { it.isNotBlank() } ?: "-"
            holder.amountText.text = item.money?.takeIf { it.isNotBlank() } ?: "-"
            holder.timeText.text = item.createdAt?.takeIf { it.isNotBlank() } ?: "-"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_RECORD) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.order_record_item, parent, false)
            OrderRecordViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.order_load_more_item, parent, false)
            ChatViewHolder2(v)
        }
    }

    /**
     * Both getItemViewType and onCreateViewHolder read these codes.
     */
    private companion object {
        const val TYPE_RECORD = 1
        const val TYPE_LOAD_MORE = 2
    }
}
