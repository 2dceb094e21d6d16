package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/**
 * 成员布局ViewHolder
 */
class OrderRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each id must exist in the item layout; a missing one makes the non-null property throw when
     * the holder is constructed.
     */
    val orderIdText: TextView = itemView.findViewById(R.id.v_member_first_text)
    val typeText: TextView = itemView.findViewById(R.id.v_member_second_text)
    val userText: TextView = itemView.findViewById(R.id.tv_member_three)
    val priceText: TextView = itemView.findViewById(R.id.v_member_four_text)
    val countText: TextView = itemView.findViewById(R.id.v_member_five_text)
    val amountText: TextView = itemView.findViewById(R.id.tv_member_six)
    val timeText: TextView = itemView.findViewById(R.id.tv_member_seven)
}
