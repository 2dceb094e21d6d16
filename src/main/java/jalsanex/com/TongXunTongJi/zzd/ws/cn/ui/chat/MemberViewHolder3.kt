/*
 * Caches an image view and two text views by resource id at construction. DispatchRunnable kind 20
 * loads an image URL into its image view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MemberViewHolder3(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(2131362228)
    val nameView: TextView = view.findViewById(2131362801)
    val detailView: TextView = view.findViewById(2131362827)
}
