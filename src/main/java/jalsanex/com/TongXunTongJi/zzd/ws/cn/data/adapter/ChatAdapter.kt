/*
 * Renders the session list handed in by the caller and edits that same list in place, so the
 * caller's list and the rows on screen stay one object. A single highlighted row is tracked by
 * position; updateData, hardUpdate and removeItem each drop it, because positions shift when rows
 * change. The touch listener stores on the holder where a press began, and the long-click handler
 * later reads that point from the same holder. The companion's handlers take the adapter and
 * holder as arguments instead of reading them from an instance.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatLauncher
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.DateUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils

/**
 * Adapter of the chat-list tab: one row per session with avatar (or member mosaic for groups),
 * name, last message, time, unread count and mute mark; pinned rows get their own background.
 * A tap opens the chat; a long press selects the row and hands it, with the last touch point,
 * to [onLongPress].
 */
class ChatAdapter(
    private val sessions: MutableList<ChatSession>,
    private val onToast: (String) -> Unit,
    private val onLongPress: (ChatSession, Int, View, Float, Float) -> Unit
) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    /**
     * NO_POSITION means no row is highlighted; onBindViewHolder compares each row's position with
     * this value.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarImage: ImageView = view.findViewById(R.id.iv_avatar)
        val groupAvatar: GroupAvatarView = view.findViewById(R.id.iv_avatar_group)
        val nameText: TextView = view.findViewById(R.id.tv_name)
        val messageText: TextView = view.findViewById(R.id.tv_message)
        val timeText: TextView = view.findViewById(R.id.tv_time)
        val unreadText: TextView = view.findViewById(R.id.tv_unread)
        val muteIcon: ImageView = view.findViewById(R.id.iv_mute)

        /** Raw screen position of the last touch, where the long-press menu is centred. */
        var touchX = 0f
        var touchY = 0f
    }

    override fun getItemCount(): Int = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val holder = ChatViewHolder(parent.inflateLayout(R.layout.item_chat_session, parent, false))
        // Listeners that need only the holder are set once here; since the holder is reused for
        // other rows, positions are read when the event fires.
        holder.itemView.setOnTouchListener(ChatTouchListener(0, holder, this))
        holder.itemView.setOnLongClickListener {
            val position = holder.bindingAdapterPosition
            // A holder that is detached or being removed has no position; returning false leaves
            // the long press unconsumed and opens no menu.
            if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
            // The row is highlighted before onLongPress runs, so it already shows as selected when
            // the caller reacts.
            setSelected(position)
            onLongPress(sessions[position], position, holder.itemView, holder.touchX, holder.touchY)
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val session = sessions[position]
        val context = holder.itemView.context

        holder.nameText.text = session.name
        holder.messageText.text = session.lastMessage.orEmpty()
        holder.timeText.text = DateUtils.formatSessionTimeFromString(session.time)

        // Example: a type 2 session with three avatar URLs draws the mosaic; one with a single
        // URL, or any other type, falls back to avatarUrl in the plain image.
        val useGroupAvatar = session.type == 2 && (session.avatar?.size ?: 0) > 1
        if (useGroupAvatar) {
            // Both views get their visibility on every bind, because a recycled holder may last
            // have shown the other kind of row.
            holder.avatarImage.visibility = View.GONE
            holder.groupAvatar.visibility = View.VISIBLE
            // Each URL is replaced by fixUrl's result when that is not null, then trimmed, and
            // blank results are dropped; a null avatar list is passed on as null.
            holder.groupAvatar.setAvatars(session.avatar?.mapNotNull { url ->
                (UrlUtils.fixUrl(url) ?: url).trim().takeUnless { it.isBlank() }
            })
        } else {
            holder.groupAvatar.visibility = View.GONE
            holder.avatarImage.visibility = View.VISIBLE
            // An empty avatarUrl becomes null instead of going through fixUrl, and a null from
            // fixUrl keeps the raw URL.
            val url = session.avatarUrl?.takeUnless { it.isEmpty() }?.let { UrlUtils.fixUrl(it) ?: it }
            AvatarLoader.load(context, holder.avatarImage, url, 4, R.drawable.default_avatar)
        }

        if (session.unreadNum > 0) {
            holder.unreadText.visibility = View.VISIBLE
            // Counts above 99 are capped in the text: 150 shows "99+", 7 shows "7".
            holder.unreadText.text = if (session.unreadNum > 99) "99+" else session.unreadNum.toString()
        } else {
            holder.unreadText.visibility = View.GONE
        }
        holder.muteIcon.visibility = if (session.isDisturb == 1) View.VISIBLE else View.GONE

        // Background, selection state and click listener are all reset on each bind, so nothing
        // carries over from the row this holder showed before.
        holder.itemView.setBackgroundResource(
            if (session.isTop == 1) R.color.chat_session_top_bg else R.color.chat_session_bg
        )
        holder.itemView.isSelected = position == selectedPosition
        // A new listener is made per bind because it holds this row's session object.
        holder.itemView.setOnClickListener(ClickDispatchListener(1, this, session))
    }

    fun setSelected(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        // Both the old and the new row are redrawn; the index checks skip NO_POSITION, so clearing
        // with nothing selected redraws nothing.
        if (old in sessions.indices) notifyItemChanged(old)
        if (position in sessions.indices) notifyItemChanged(position)
    }

    fun clearSelected() {
        setSelected(RecyclerView.NO_POSITION)
    }

    /** Replaces the rows, redrawing only the sessions that changed. */
    fun updateData(newSessions: List<ChatSession>) {
        val old = ArrayList(sessions)
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newSessions.size
            // Rows match by chatId and are redrawn only when equals reports a change.
            override fun areItemsTheSame(oldPos: Int, newPos: Int) = old[oldPos].chatId == newSessions[newPos].chatId
            override fun areContentsTheSame(oldPos: Int, newPos: Int) = old[oldPos] == newSessions[newPos]
        })
        // Cleared while sessions still holds the old rows, so the old highlighted index is redrawn
        // against the list it belongs to.
        clearSelected()
        sessions.clear()
        sessions.addAll(newSessions)
        // Dispatched only after sessions holds the new rows, so any row rebound by these updates
        // reads the new data.
        diff.dispatchUpdatesTo(this)
    }

    /** Replaces the rows and redraws all of them. */
    fun hardUpdate(newSessions: List<ChatSession>) {
        sessions.clear()
        sessions.addAll(newSessions)
        // No separate notify is needed here, because notifyDataSetChanged below redraws every row.
        selectedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        if (position !in sessions.indices) return
        sessions.removeAt(position)
        // Selection is dropped because every later row moves up one position.
        selectedPosition = RecyclerView.NO_POSITION
        notifyItemRemoved(position)
    }

    companion object {
        /** Opens the tapped session's chat and clears its unread count in the list. */
        @JvmStatic
        fun handleItemClick(adapter: ChatAdapter, session: ChatSession, v: View) {
            // This runs before the launch, so the session is marked read even when opening the
            // chat throws.
            ChatRepository.markAsRead(session.chatId)
            try {
                ChatLauncher.startChat(v.context, session.chatId, session.name, session.receiverId, session.type, session.avatarUrl)
            } catch (e: Exception) {
                adapter.onToast("打开聊天失败: ${e.message}")
            }
        }

        /** Remembers where the row was touched; never consumes the event. */
        @JvmStatic
        fun onHolderTouch(holder: ChatViewHolder, adapter: ChatAdapter, v: View, event: MotionEvent): Boolean {
            // Only the down event is stored, so later move events do not shift the point the menu
            // uses.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                holder.touchX = event.rawX
                holder.touchY = event.rawY
            }
            // Returning false lets the view still handle its click and long click.
            return false
        }
    }
}
