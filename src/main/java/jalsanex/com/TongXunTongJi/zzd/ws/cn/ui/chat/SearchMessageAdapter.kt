/*
 * Binds locally stored messages into search result rows: sender name and avatar, a formatted time,
 * and a one-line preview with the first keyword match coloured, with clicks routed through
 * ClickDispatchListener. senderCache and keyword are read at bind time, so a change to either
 * appears only after rows are bound again.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SearchMessageAdapter(
    val messages: List<LocalMessage>,
    val onItemClick: Function1<LocalMessage, Unit>,
) : RecyclerView.Adapter<SearchMessageViewHolder>() {
    /**
     * Maps a sender id to a cached (name, avatar) pair; a missing entry or a blank value falls
     * back to the name and avatar stored on the message.
     */
    var senderCache: Map<Int, Pair<String?, String?>> = emptyMap()
    var keyword: String = ""
    override fun onBindViewHolder(
        holder: SearchMessageViewHolder,
        position: Int
    ) {
        val message = messages[position]
        val context = holder.itemView.context
        val adapter = holder.adapter
        val userId = UserManager.userId
        // A userId of 0 never matches, so in that case every message uses the cached sender
        // values.
        val isMine = userId != 0 && message.sendId == userId
        val cached = adapter.senderCache[message.sendId]
        val displayName = if (isMine) {
            UserManager.name?.ifBlank { null } ?: message.sendUserName
        } else {
            cached?.first?.ifBlank { null } ?: message.sendUserName
        }
        val displayAvatar = if (isMine) {
            // Each candidate goes through UrlUtils.fixUrl first; if both fixed values are null,
            // the raw avatarUrl from the message is used unchanged.
            UrlUtils.fixUrl(UserManager.avatar) ?: UrlUtils.fixUrl(message.avatarUrl) ?: message.avatarUrl
        } else {
            UrlUtils.fixUrl(cached?.second) ?: UrlUtils.fixUrl(message.avatarUrl) ?: message.avatarUrl
        }
        AppLogger.d(
            "A1a1",
            "SearchMessageAdapter bind: sendId=${message.sendId}, avatarUrl=$displayAvatar"
        )
        AvatarLoader.load(context, holder.avatarView, displayAvatar, 4, R.drawable.default_avatar)
        holder.nameText.text = displayName ?: "Unknown"
        val time = message.createdAt
        // Zero or negative timestamps show blank; other values are epoch milliseconds shown in the
        // default time zone, so a message at 14:05 on 3 March shows 03-03 14:05.
        holder.timeText.text = if (time <= 0L) {
            ""
        } else {
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time))
        }
        val content = when {
            // Type-2 messages never preview their content text, so they fall through to the file
            // name or a media label.
            message.msgType == 2 -> ""
            else -> message.content?.trim().orEmpty()
        }
        // Text content first, then the file name, then a label guessed from the media path's extension.
        val preview = when {
            content.isNotEmpty() -> content
            !message.fileName?.trim().orEmpty().isEmpty() -> message.fileName?.trim().orEmpty()
            else -> {
                val mediaPath = message.mediaPath?.trim().orEmpty()
                // Query and fragment are cut off before the extension test, so "clip.MP4?x=1"
                // becomes "clip.mp4" and counts as a video.
                val lower = mediaPath.lowercase(Locale.getDefault()).substringBefore('?').substringBefore('#')
                when {
                    lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif") ||
                        lower.endsWith(".bmp") || lower.endsWith(".webp") -> "[图片]"
                    lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".avi") ||
                        lower.endsWith(".mkv") || lower.endsWith(".3gp") -> "[视频]"
                    // A non-empty path with an unknown extension, or any type-2 message, gets the
                    // file label; otherwise the preview is empty.
                    mediaPath.isNotEmpty() || message.msgType == 2 -> "[文件]"
                    else -> ""
                }
            }
        }
        val tv = holder.contentText
        if (adapter.keyword.isNotEmpty() && preview.contains(adapter.keyword, ignoreCase = true)) {
            val spannable = SpannableString(preview)
            // Only the first case-insensitive match is coloured, spanning keyword.length
            // characters from where it starts.
            val start = preview.indexOf(adapter.keyword, ignoreCase = true)
            if (start >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.primaryLight)),
                    start,
                    start + adapter.keyword.length,
                    33
                )
            }
            tv.text = spannable
        } else {
            tv.text = preview
        }
        holder.itemView.setOnClickListener(ClickDispatchListener(19, adapter, message))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchMessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_message, parent, false)
        return SearchMessageViewHolder(this, view)
    }

    override fun getItemCount(): Int = messages.size
}
