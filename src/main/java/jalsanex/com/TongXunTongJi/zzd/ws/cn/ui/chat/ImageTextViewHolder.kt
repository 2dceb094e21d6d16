/*
 * Caches a row's text view and image view, looked up by resource id once at construction, so
 * binding repeats no lookups.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ImageTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView: TextView = view.findViewById(2131362801)
    val imageView: ImageView = view.findViewById(2131362254)
}
