/*
 * Keeps the views of one inflated chat row, looked up once at construction, together with the
 * adapter that created it and an optional animator, so binding code reads these fields instead of
 * searching the view tree again.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

class ChatFileViewHolder(val adapter: ChatMessageAdapter, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The ids must be in the inflated layout. Fields declared as non-null types fail here
     * if a view is missing.
     */
    val titleView: TextView = view.findViewById(R.id.tv_time)
    /**
     * Fields with inferred types get platform types from findViewById, so a missing view is stored
     * as null here and fails only when the field is used.
     */
    val subtitleView = view.findViewById<TextView>(R.id.tv_sender_name)
    val iconView: ImageView = view.findViewById(R.id.iv_avatar)
    val contentContainer: LinearLayout = view.findViewById(R.id.messageContainer)
    val sizeView: TextView = view.findViewById(R.id.tv_duration)
    val dateView: TextView = view.findViewById(R.id.tv_voice_time)
    val checkBoxArea = view.findViewById<View>(R.id.voice_unread_dot)
    val progressArea = view.findViewById<View>(R.id.fl_voice_progress)
    val actionArea = view.findViewById<View>(R.id.voice_action_area)
    val moreArea = view.findViewById<View>(R.id.voice_more_area)
    val statusIcon = view.findViewById<ImageView>(R.id.iv_loading)
    val arrowIcon = view.findViewById<ImageView>(R.id.iv_send_failed)
    val nameView = view.findViewById<TextView>(R.id.tv_status_hint)
    val tagView = view.findViewById<TextView>(R.id.tv_voice_tip)
    /**
     * Declared nullable, so layouts without this view are accepted and callers must check for null
     * before using it.
     */
    val transcriptionView: TextView? = view.findViewById(R.id.tv_voice_text)
    /**
     * One animator slot per holder; null when none is attached.
     */
    var animator: ObjectAnimator? = null
}
