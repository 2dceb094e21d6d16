/*
 * Shows chat sessions in a RecyclerView, one SessionViewHolder per row inflated from
 * item_select_chat. setSessions replaces the whole backing list and redraws every row. Binding
 * shows either a single avatar image or a multi-image group avatar, and sets each row's click to a
 * ClickDispatchListener that carries code 10 and the session.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils

/**
 * Adapter for the chat session list.
 */
class ChatSessionAdapter(@JvmField val activity: DispatchLambda) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled only through setSessions, which empties it before adding the new entries, so it never
     * mixes old and new sessions.
     */
    @JvmField
    val sessions = ArrayList<ChatSession>()

    fun setSessions(list: List<ChatSession>) {
        sessions.clear()
        sessions.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sessions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatSessionHolder = holder as SessionViewHolder
        val session = sessions[position]

        chatSessionHolder.nameText.text = session.name

        val type = session.type
        val countView = chatSessionHolder.countText
        // The member count shows only for type 2 sessions with a positive num; otherwise it is
        // hidden, so a recycled row does not keep an earlier count.
        if (type == 2 && session.num > 0) {
            countView.visibility = View.VISIBLE
            countView.text = "(" + session.num + "\u4eba)"
        } else {
            countView.visibility = View.GONE
        }

        // The group mosaic is used only for a type 2 session with more than one avatar entry; a
        // group with zero or one entry falls back to the single image.
        val useGroupAvatar = session.type == 2 && (session.avatar?.size ?: 0) > 1
        val avatarImage = chatSessionHolder.avatarImage
        val groupAvatar = chatSessionHolder.groupAvatar

        if (useGroupAvatar) {
            avatarImage.visibility = View.GONE
            groupAvatar.visibility = View.VISIBLE
            // Each URL goes through fixUrl, is kept as it was when fixUrl returns null, is
            // trimmed, and is dropped when blank.
            val urls = session.avatar?.mapNotNull { url ->
                val fixed = UrlUtils.fixUrl(url) ?: url
                fixed.trim().takeUnless { it.isBlank() }
            }
            groupAvatar.setAvatars(urls)
        } else {
            groupAvatar.visibility = View.GONE
            avatarImage.visibility = View.VISIBLE
            // Takes the first avatar list entry, else avatarUrl; an empty string becomes null, so
            // AvatarLoader never receives an empty URL.
            val first = (session.avatar?.firstOrNull() ?: session.avatarUrl)
                ?.takeUnless { it.isEmpty() }
                ?.let { UrlUtils.fixUrl(it) ?: it }
            AvatarLoader.load(
                chatSessionHolder.itemView.context,
                avatarImage,
                first,
                22,
                R.drawable.default_avatar
            )
        }

        chatSessionHolder.itemView.setOnClickListener(ClickDispatchListener(10, this, session))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.item_select_chat, parent, false)
        return SessionViewHolder(view)
    }
}
