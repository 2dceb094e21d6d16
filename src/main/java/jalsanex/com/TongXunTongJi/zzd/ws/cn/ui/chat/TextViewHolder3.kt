/*
 * Keeps the row's label view, found once per holder so each bind can set text without a fresh
 * lookup.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class TextViewHolder3(view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.tvLabel)
}
