/*
 * Caches an image view and a text view by resource id at construction; MemberGridAdapter uses it
 * for every grid cell.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(2131362228)
    val textView: TextView = view.findViewById(2131362801)
}
