/*
 * Holds one row's text view, looked up once by resource id when the holder is built.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DateHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView: TextView = view.findViewById(2131362746)
}
