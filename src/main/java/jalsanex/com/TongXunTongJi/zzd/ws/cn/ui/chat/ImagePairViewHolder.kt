/*
 * Holds two ImageViews of a row, each found by resource id once when the holder is created, so
 * binding does not repeat the lookups.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder holding two image views.
 */
class ImagePairViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField
    val leftImage: ImageView = view.findViewById(2131362240)

    @JvmField
    val rightImage: ImageView = view.findViewById(2131362236)
}
