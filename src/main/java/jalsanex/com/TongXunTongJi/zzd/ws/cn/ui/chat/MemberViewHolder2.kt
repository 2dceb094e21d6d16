/*
 * Holds the five views of a removable-member row, each found once when the holder is created. It
 * also keeps the adapter, so binding code can reach the activity's selection state through it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MemberViewHolder2(
    @JvmField val adapter: RemoveMemberAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    @JvmField
    val checkBox: CheckBox = view.findViewById(2131361973)

    @JvmField
    val avatarImage: ImageView = view.findViewById(2131362228)

    @JvmField
    val nameText: TextView = view.findViewById(2131362801)

    @JvmField
    val nicknameText: TextView = view.findViewById(2131362825)

    @JvmField
    val actionButton: ImageView = view.findViewById(2131362242)
}
