package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 转发详情列表项
 */
class ForwardDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * These lookups run once when the holder is created, and binding reuses the references.
     */
    val avatar: ImageView = itemView.findViewById(2131362228)
    val nameText: TextView = itemView.findViewById(2131362838)
    val sizeText: TextView = itemView.findViewById(2131362741)
    val previewImage: ImageView = itemView.findViewById(2131362240)
    val fileLayout: LinearLayout = itemView.findViewById(2131362309)
    val fileIcon: ImageView = itemView.findViewById(2131362237)
    val fileNameText: TextView = itemView.findViewById(2131362767)
}
