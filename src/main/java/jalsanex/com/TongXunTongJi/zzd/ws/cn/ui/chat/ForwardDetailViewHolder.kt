/*
 * Holds the seven views of one forward-detail row, found in the inflated item view.
 * ForwardDetailAdapter fills them on each bind.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/**
 * 转发详情列表项
 */
class ForwardDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * These lookups run once when the holder is created, and binding reuses the references.
     */
    val avatar: ImageView = itemView.findViewById(R.id.iv_avatar)
    val nameText: TextView = itemView.findViewById(R.id.tv_sender_name)
    /**
     * Despite its name, this view shows the text content of plain text rows, not a size.
     */
    val sizeText: TextView = itemView.findViewById(R.id.tv_content)
    val previewImage: ImageView = itemView.findViewById(R.id.iv_image)
    /**
     * Holds the file icon and name, and the adapter makes it the tap target for the file options.
     */
    val fileLayout: LinearLayout = itemView.findViewById(R.id.ll_file)
    val fileIcon: ImageView = itemView.findViewById(R.id.iv_file_icon)
    val fileNameText: TextView = itemView.findViewById(R.id.tv_file_name)
}
