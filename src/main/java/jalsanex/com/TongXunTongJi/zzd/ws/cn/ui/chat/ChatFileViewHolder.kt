package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ChatFileViewHolder(val adapter: ChatMessageAdapter, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Raw resource IDs must match the inflated layout. Fields declared as non-null types fail here
     * if a view is missing.
     */
    val titleView: TextView = view.findViewById(2131362849)
    val subtitleView = view.findViewById<TextView>(2131362838)
    val iconView: ImageView = view.findViewById(2131362228)
    val contentContainer: LinearLayout = view.findViewById(2131362355)
    val sizeView: TextView = view.findViewById(2131362757)
    val dateView: TextView = view.findViewById(2131362859)
    val checkBoxArea = view.findViewById<View>(2131362880)
    val progressArea = view.findViewById<View>(2131362166)
    val actionArea = view.findViewById<View>(2131362874)
    val moreArea = view.findViewById<View>(2131362875)
    val statusIcon = view.findViewById<ImageView>(2131362243)
    val arrowIcon = view.findViewById<ImageView>(2131362261)
    val nameView = view.findViewById<TextView>(2131362845)
    val tagView = view.findViewById<TextView>(2131362860)
    /**
     * One animator slot per holder; null when none is attached.
     */
    var animator: ObjectAnimator? = null
}
