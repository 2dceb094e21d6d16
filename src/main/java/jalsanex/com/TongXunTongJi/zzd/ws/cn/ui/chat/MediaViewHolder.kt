/*
 * Keeps the media grid cell's views, found once per holder so that each bind reuses them without
 * searching the layout again.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.item_thumbnail)
    val playIcon: ImageView = view.findViewById(R.id.item_play_icon)
    val selectionOverlay: View = view.findViewById(R.id.item_selection_overlay)
    val checkIcon: ImageView = view.findViewById(R.id.item_check_icon)
}
