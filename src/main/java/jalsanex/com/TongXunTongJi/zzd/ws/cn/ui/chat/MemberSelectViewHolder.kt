/*
 * Holds the seven child views of a member-selection row, looked up once by resource id when the
 * holder is created so binding code can reuse them without more findViewById calls.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * 成员选择列表项
 */
class MemberSelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkBox: CheckBox = itemView.findViewById(2131361973)
    val avatar: ImageView = itemView.findViewById(2131362228)
    val nameText: TextView = itemView.findViewById(2131362801)
    val subtitleText: TextView = itemView.findViewById(2131362849)
    val icon: ImageView = itemView.findViewById(2131362237)
    val labelText: TextView = itemView.findViewById(2131362767)
    val extraText: TextView = itemView.findViewById(2131362768)
}
